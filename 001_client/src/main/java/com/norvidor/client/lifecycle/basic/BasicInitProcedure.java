package com.norvidor.client.lifecycle.basic;

import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.goals.InitGoal;

/**
 * Procedural Layer: initialization procedure that controls the execution of the goals for the
 * initial step in the program, see {@link com.norvidor.client.lifecycle.ClientMainline}.
 */
public class BasicInitProcedure extends Procedure {

	// ==============
	// Constructors
	// ==============

	/**
	 * Constructor.
	 */
	public BasicInitProcedure() {
		super();

		// The only goal queued; InitGoal reads the third command-line argument, so at least three
		// must exist.
		add(new InitGoal());
	}

}
