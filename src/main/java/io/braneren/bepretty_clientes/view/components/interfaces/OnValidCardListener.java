package io.braneren.bepretty_clientes.view.components.interfaces;

/**
 * Told when a card form holds a card that can be paid with: a complete new card or a saved one.
 */
public interface OnValidCardListener {
    void onValidCard();
}
