package com.drateza.obj.entity;

/**
 * Base of the response entities parsed by Gson: every answer carries errorMessage, empty when the
 * call succeeded; subclasses declare their own data.
 */
public class BasicEntity {
    public String errorMessage;
}
