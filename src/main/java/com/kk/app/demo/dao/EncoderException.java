/*
 * Exception type that adds nothing beyond a fixed serialization version.
 */
package com.kk.app.demo.dao;

public class EncoderException extends Exception
{

    private static final long serialVersionUID = 1L;
}
