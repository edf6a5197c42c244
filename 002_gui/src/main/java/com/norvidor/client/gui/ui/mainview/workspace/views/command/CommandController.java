/*
 * Controller for the command view that keeps typed references to its CommandView and CommandModel.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.command;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CommandController extends DefaultViewController implements ActionListener {

    private CommandView view;

    public CommandController(final View view, final ManageableModel model) {
        super(view, model);
        // The casts narrow the generic view and model, so passing any other types fails with
        // ClassCastException at construction.
        this.model = (CommandModel) model;
        this.view = (CommandView) view;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

    }
}
