package io.braneren.bepretty_clientes.view;

import android.content.Context;

import java.util.List;

import io.braneren.bepretty_clientes.models.Reward;
import io.braneren.bepretty_clientes.models.SearchObjectService;

/**
 * A reward's detail with the services loaded so far.
 */
public interface RewardDetailView {
    void render(Reward reward, List<SearchObjectService> services);

    void showServicesLoading();

    void showError(String msg);

    Context getContext();
}
