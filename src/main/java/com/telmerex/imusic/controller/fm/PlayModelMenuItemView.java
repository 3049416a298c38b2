/*
 * A menu item view for a PlayModel: its menu attributes come from MenuConverter for the model
 * field, with the type forced to 10, and its parent is built with null arguments.
 */
package com.telmerex.imusic.controller.fm;

import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.model.PlayModel;

class PlayModelMenuItemView extends MenuItemView {

    PlayModel model;

    @Override
    protected MenuAttribute initAttribute() {
        MenuAttribute attr = MenuConverter.getMenuAttribute(model);
        attr.type = 10;
        return attr;
    }

    protected PlayModelMenuItemView() {
        super(null, null);
    }
}
