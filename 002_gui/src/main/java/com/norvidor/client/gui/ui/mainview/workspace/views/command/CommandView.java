/*
 * Binds the command view to its controller and model types.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.command;

import com.norvidor.client.gui.ui.arch.interfaces.View;

public interface CommandView extends View<CommandController, CommandModel> {}
