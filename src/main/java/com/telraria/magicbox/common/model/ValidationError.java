package com.telraria.magicbox.common.model;

/**
 * An error the server found in a request's fields, handed to WebServiceListener.onValidationError.
 */
public class ValidationError {
}
