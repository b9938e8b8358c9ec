package io.braneren.bepretty_clientes.view.components.interfaces;

/**
 * A check mark that can be selected, cleared, hidden and shown.
 */
public interface CheckBoxWidget {
    boolean isSelected();

    void select();

    void unSelect();

    void hide();

    void show();
}
