package com.telraria.magicbox.common.model;

/**
 * The base of every server answer handed to a WebServiceListener.
 */
public class MasterResponse {
}
