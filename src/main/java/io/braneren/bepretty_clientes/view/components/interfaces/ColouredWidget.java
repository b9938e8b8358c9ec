package io.braneren.bepretty_clientes.view.components.interfaces;

/**
 * A widget whose colour follows its state.
 */
public interface ColouredWidget {
    void setColor(int color);
}
