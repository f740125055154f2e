/*
 * Inflates a fixed layout, then builds an object from a builder given this activity and an ad-unit
 * id string. The callback registered on the builder fills the layout's TemplateView, and calling a
 * on the built object with a freshly built argument starts the request.
 */
package com.velratra.player.hdplayer.playit.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.google.android.ads.nativetemplates.TemplateView;
import com.velratra.player.hdplayer.playit.R;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ce0;
import unnamed.tc0;
import unnamed.uc0;
import unnamed.zv;

public class CommingSoonActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comming_soon);

        tc0.a builder = new tc0.a(CommingSoonActivity.this, "[_ad-unit-id_]");
        // When the callback's k delivers its result, the template is styled with a white
        // ColorDrawable before that result is set on it.
        builder.e(new ce0.a() {
            @Override
            public void k(ce0 ad) {
                zv.a styleBuilder = new zv.a();
                styleBuilder.b(new ColorDrawable(Color.WHITE));
                zv style = styleBuilder.a();

                TemplateView view=findViewById(R.id.my_template);
                view.setStyles(style);
                view.setNativeAd(ad);
            }
        });

        tc0 adLoader = builder.a();
        adLoader.a(new uc0.a().d());

    }
}
