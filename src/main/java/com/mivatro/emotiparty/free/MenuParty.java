/*
 * Shows the start menu: a title and four buttons over a large square spinning about the screen
 * centre, with an ad view added over the content. Each button grows to 1.2 while pressed and
 * returns to 1 on release. When chosen, it starts another activity or the system wallpaper picker
 * and finishes this one. dispatchTouchEvent passes every touch to the menu before the default
 * dispatch, which is how the buttons receive presses.
 */
package com.mivatro.emotiparty.free;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.admob.android.ads.AdView;
import com.ixrivan.casual2d.box2d.BodyInfo;
import com.ixrivan.casual2d.box2d.Box2DContext;
import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.menu.IMenuTouchedListener;
import com.ixrivan.casual2d.menu.Menu;
import com.ixrivan.casual2d.menu.MenuButton;
import com.ixrivan.casual2d.nodes.RectangleNode;
import com.ixrivan.casual2d.nodes.Scene;

public class MenuParty extends Director{
    /**
     * Kept as a field so dispatchTouchEvent can pass touches to it.
     */
    private Menu m;
    private Box2DContext controller;
    private static final int WORLD_SCALE = 10;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        final BodyInfo info = new BodyInfo();
        Scene s = new Scene(){
        };
        float sceneWidth = width / (float) WORLD_SCALE;
        float sceneHeight = height / (float) WORLD_SCALE;

        m = new Menu();
        m.setMenuOffset(75);
        Paint paint= new Paint();
        paint.setTextSize(38);
        paint.setColor(Color.WHITE);
        // The title is a text-only menu button whose listener does nothing, so touching it has no
        // visible effect.
        MenuButton logo = new MenuButton(MenuParty.this,"EMOTIPARTY",paint);
        logo.setMenuTouchedListener(new IMenuTouchedListener() {

            @Override
            public void touchTransformUp(MenuButton b) {
            }

            @Override
            public void touchTransformDown(MenuButton b) {
            }

            @Override
            public void onMenuTouched() {
            }
        });
        
        m.addMenuButton(logo);
        /*** MENU BUTTON 1 ****/
        MenuButton flingButton = new MenuButton(MenuParty.this,"FLING",R.drawable.emo_im_cool,paint);
        // The icon background is shifted 75 px left of the button's origin, beside the label.
        flingButton.getBg().setPosition(-75, 0);
        flingButton.setMenuTouchedListener(new IMenuTouchedListener() {

            @Override
            public void touchTransformUp(MenuButton b) {
                b.scaleX = 1f;
                b.scaleY = 1f;
            }

            @Override
            public void touchTransformDown(MenuButton b) {
                b.scaleX = 1.2f;
                b.scaleY = 1.2f;
            }

            @Override
            public void onMenuTouched() {
                Intent tent = new Intent(MenuParty.this, OriginalEmotiParty.class);
                MenuParty.this.startActivity(tent);
                // Finishing removes the menu from the back stack, so leaving the new screen does
                // not return here.
                MenuParty.this.finish();
            }
        });
        m.addMenuButton(flingButton);
        
        /** MENU BUTTON 2 **/
        MenuButton nexusButton = new MenuButton(MenuParty.this,"NEXUS",R.drawable.emo_im_kissing,paint);
        nexusButton.getBg().setPosition(-75, 0);
        nexusButton.setMenuTouchedListener(new IMenuTouchedListener() {

            @Override
            public void touchTransformUp(MenuButton b) {
                b.scaleX = 1f;
                b.scaleY = 1f;
            }

            @Override
            public void touchTransformDown(MenuButton b) {
                b.scaleX = 1.2f;
                b.scaleY = 1.2f;
            }

            @Override
            public void onMenuTouched() {
                Intent tent = new Intent(MenuParty.this, EmotiParty.class);
                MenuParty.this.startActivity(tent);
                MenuParty.this.finish();
            }
        });
        m.addMenuButton(nexusButton);
        
        /** MENU BUTTON 3 **/
        MenuButton scalesButton = new MenuButton(MenuParty.this,"SCALES",R.drawable.emo_im_happy,paint);
        scalesButton.getBg().setPosition(-75, 0);
        scalesButton.setMenuTouchedListener(new IMenuTouchedListener() {

            @Override
            public void touchTransformUp(MenuButton b) {
                b.scaleX = 1f;
                b.scaleY = 1f;
            }

            @Override
            public void touchTransformDown(MenuButton b) {
                b.scaleX = 1.2f;
                b.scaleY = 1.2f;
            }

            @Override
            public void onMenuTouched() {
                Intent tent = new Intent(MenuParty.this, Scales.class);
                MenuParty.this.startActivity(tent);
                MenuParty.this.finish();
            }
        });
        m.addMenuButton(scalesButton);
        
        MenuButton wallpaperButton = new MenuButton(MenuParty.this,"WALLPAPER",R.drawable.emo_im_tongue_sticking_out,paint);
        // This button's icon is shifted 150 px left instead of 75.
        wallpaperButton.getBg().setPosition(-150, 0);
        wallpaperButton.setMenuTouchedListener(new IMenuTouchedListener() {

            @Override
            public void touchTransformUp(MenuButton b) {
                b.scaleX = 1f;
                b.scaleY = 1f;
            }

            @Override
            public void touchTransformDown(MenuButton b) {
                b.scaleX = 1.2f;
                b.scaleY = 1.2f;
            }

            @Override
            public void onMenuTouched() {
                // The standard set-wallpaper action opens the system picker, where the live
                // wallpaper can be chosen.
                Intent tent = new Intent("android.intent.action.SET_WALLPAPER");
                MenuParty.this.startActivity(tent);
                MenuParty.this.finish();
            }
        });
        m.addMenuButton(wallpaperButton);
        
        // Replaced later by the final placement after the menu is added to the scene.
        m.setPosition(0, 0);
        
        // The square's side is 1.5 times the screen height; on a 480x800 screen that is 1200 px,
        // more than the 933 px screen diagonal.
        RectangleNode rn = new RectangleNode(height*1.5f,height*1.5f,1,1,0,1,
                0,1,0,1,
                0,0,1,1,
                1,0,0,1);
        rn.setPosition(width/2, height/2);
        // Each cycle lasts 5000 ms, and the animation repeats without end, starting over each
        // cycle.
        RotateBy r = new RotateBy(360);
        r.setDuration(5000);
        r.setRepeatCount(Animation.INFINITE);
        r.setRepeatMode(Animation.RESTART);
        rn.performAnimation(r);
        s.add(rn);
        s.add(m);
        m.setPosition(width/2+15,height/2+100);
        AdView ad = new AdView(this);
        ad.setGravity(Gravity.BOTTOM);
        // The ad view is added on top of the existing content and sized to fit its own content.
        addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        
        this.runScene(s);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The menu sees the event first; the return value comes from the default dispatch.
        m.processTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
