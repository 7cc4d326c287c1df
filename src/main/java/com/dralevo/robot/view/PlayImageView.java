/*
 * Shows a play icon inflated from a layout inside this RelativeLayout and passes taps on it to one
 * optional callback. Every constructor calls initView, so the icon and its click handler exist
 * before any setter runs. setImageViewResource switches the icon between a still play image and a
 * running frame animation.
 */
package com.dralevo.robot.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralevo.robot.R;

/**
 * Description: 视频播放图标 <p/>
 */

public class PlayImageView extends RelativeLayout {

    private ImageView image_view;

    public PlayImageView(Context context) {
        super(context);

        initView(context);
    }


    public PlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public PlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PlayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this view, which
     * is why findViewById can find image_view right afterwards.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_image_view, this);

        image_view = findViewById(R.id.image_view);
        image_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until a listener is set with setPlayListener.
                if (null != mPlayListener) {
                    mPlayListener.onClick();
                }
            }
        });

    }

    /**
     * Passing true shows and starts the animation; passing false replaces it with the still icon.
     */
    public void setImageViewResource(boolean playState) {
        if (null != image_view) {
            if (playState) {
                image_view.setImageResource(R.drawable.anim_playing);
                // The cast only works if anim_playing inflates to an AnimationDrawable. The
                // drawable must be read after setImageResource so that it is the new one that gets
                // started.
                AnimationDrawable anim = (AnimationDrawable) image_view.getDrawable();
                anim.start();
            } else {
                image_view.setImageResource(R.mipmap.icon_play_main);
            }
        }
    }

    /**
     * Only one listener is held: each call to setPlayListener replaces it, and null turns click
     * forwarding off.
     */
    private playListener mPlayListener;

    public interface playListener {
        void onClick();
    }

    public void setPlayListener(playListener mPlayListener) {
        this.mPlayListener = mPlayListener;
    }

}
