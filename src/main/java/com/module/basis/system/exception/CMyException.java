package com.module.basis.system.exception;

/**
 * An exception that carries an error number.
 */
public class CMyException extends Exception
{

    private static final long serialVersionUID = 1L;

    protected int errNo;

    public CMyException(int _errNo)
    {
        // The message holds only the number, so 404 gives "error 404".
        super("error " + _errNo);
        this.errNo = _errNo;
    }

}
