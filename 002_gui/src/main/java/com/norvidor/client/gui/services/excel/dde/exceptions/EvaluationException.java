/*
 * Service exception for evaluation failures, built either with a caller message or with a fixed
 * Spanish default text.
 */
package com.norvidor.client.gui.services.excel.dde.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

public class EvaluationException extends ServiceException
{

    private static final long serialVersionUID = -8638198853879104111L;

    public EvaluationException(String message)
    {
        super(message);
    }

    public EvaluationException()
    {
        super("Error de Evaluación ");
    }
}
