package io.braneren.bepretty_clientes.view;

import android.content.Context;

import java.util.List;

import io.braneren.bepretty_clientes.models.Reward;

/**
 * The rewards strip: the rewards, the user's total credits, loading and errors.
 */
public interface RewardsView {
    void render(List<Reward> rewards);

    void render(Double totalCredits);

    void showError(String error);

    void showLoading();

    void stopLoading();

    Context getContext();
}
