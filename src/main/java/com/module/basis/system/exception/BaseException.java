/*
 * Exception built only from an integer error number, which it passes unchanged to CMyException's
 * constructor.
 */
package com.module.basis.system.exception;

public class BaseException extends CMyException
{

    private static final long serialVersionUID = 9060194517610307883L;

    public BaseException(int _errNo)
    {
        super(_errNo);  
    }

}
