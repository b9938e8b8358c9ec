/*
 * Fills a reward header from a Reward and keeps that reward so it can be read back. The banner is
 * loaded with Picasso from a URL that ImageUrlService builds. The description is set directly. The
 * conditions text is built by RewardConditionsHelper and hidden when it comes back empty.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.Reward;
import io.braneren.bepretty_clientes.services.images.ImageUrlService;
import io.braneren.bepretty_clientes.services.images.ImageUrlServiceImpl;
import io.braneren.bepretty_clientes.util.RewardConditionsHelper;

/**
 * A reward's banner, description and numbered conditions; the conditions line is hidden when the
 * reward has none.
 */
public class RewardHeaderView extends LinearLayout {

    /**
     * One URL service per view, reused by every call to setReward.
     */
    private final ImageUrlService imageUrlService = new ImageUrlServiceImpl();
    private ImageView bannerImageView;
    private TextView descriptionTextView;
    private TextView conditionsTextView;
    /**
     * Only setReward sets this, so getReward returns null until setReward has been called.
     */
    private Reward reward;

    public RewardHeaderView(Context context) {
        super(context);
        init(context);
    }

    public RewardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.reward_header_view, this);
        bannerImageView = findViewById(R.id.reward_banner);
        descriptionTextView = findViewById(R.id.reward_description);
        conditionsTextView = findViewById(R.id.reward_conditions);
    }

    public Reward getReward() {
        return reward;
    }

    /**
     * reward is dereferenced at once, so it must not be null. Each call replaces the banner, the
     * texts and the kept reward.
     */
    public void setReward(Reward reward) {
        this.reward = reward;
        Picasso.with(getContext())
                .load(imageUrlService.getImageUrl(reward.getMobileBanner()))
                .placeholder(R.drawable.item_placeholder)
                .into(bannerImageView);
        descriptionTextView.setText(reward.getDescription());
        // The helper builds the text from the reward and the context. The result is shown as it
        // comes back.
        String conditions = RewardConditionsHelper.INSTANCE.getConditionsText(reward, getContext());
        conditionsTextView.setText(conditions);
        // An empty string means the reward has no conditions, and GONE removes the line from the
        // layout.
        conditionsTextView.setVisibility(conditions.isEmpty() ? GONE : VISIBLE);
    }
}
