package com.telraria.magicbox.authentication.model;

/**
 * The body ActivateProductService posts to the activation URL.
 */
public class ActivateProductRequest {
}
