/*
 * Empty placeholder view used to fill split slots and tabs; createModelAndController binds a new
 * DefaultModel and DefaultViewController to it.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;

public class DefaultViewImpl extends BaseViewImpl<DefaultViewController, DefaultModel> {
    private static final long serialVersionUID = 1L;

    @Override
    public void createModelAndController() {
        model = new DefaultModel<>();
        controller = new DefaultViewController(this, model);
    }
}
