/*
 * Shows a menu activity whose title and three buttons are dynamic Box2D boxes in a world walled in
 * on four sides. Each frame the scene steps the world and copies every body's position and angle
 * onto the node carrying that body id, at 10 pixels per world unit with y flipped. Each touch goes
 * to the Menu first, and each button opens a different activity and closes this one. An ad view is
 * laid over the content.
 */
package com.mivatro.emotiparty.free;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.admob.android.ads.AdView;
import com.ixrivan.casual2d.box2d.BodyInfo;
import com.ixrivan.casual2d.box2d.Box2DContext;
import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.menu.IMenuTouchedListener;
import com.ixrivan.casual2d.menu.Menu;
import com.ixrivan.casual2d.menu.MenuButton;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.RectangleNode;
import com.ixrivan.casual2d.nodes.Scene;

public class CopyOfMenuParty extends Director
{
   /**
    * Pixels per world unit, used both to size the world and to map body positions back to the
    * screen. A 480 pixel wide screen gives a world 48 units wide.
    */
   private static final int WORLD_SCALE = 10;
   private Box2DContext controller;
   private Menu menu;
   
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
            
      // One BodyInfo is reused for every node on every frame, and each getBodyInfo call overwrites
      // it before it is read.
      final BodyInfo info = new BodyInfo();
      
      Scene scene = new Scene()
      {
         public void visitStep(float dt)
         {   
            // The world is stepped before positions are read, so nodes show this frame's result.
            controller.step(dt, 2, 1);
                      
            int size = this.children.size(); 
            for(int i = 0; i < size; i++)
            {
               Node node = this.children.get(i);
               
               // Only children that were given a body id are moved. The background rectangle has
               // id -1 and is skipped.
               if(node.id != -1)
               {
                  controller.getBodyInfo(info, node.id);
                  // Converts world units to pixels and flips y against the screen height. With
                  // height 800, a body at y = 20 lands at 800 - 200 = 600.
                  node.setPosition(info.getX() * WORLD_SCALE, CopyOfMenuParty.this.height - info.getY() * WORLD_SCALE);
                  // Box2D angles are radians; the node expects degrees.
                  node.rotation = (float) Math.toDegrees(info.getAngle());
               }
            }          
         }
      };

      // The field is assigned after the anonymous scene is built, which works because visitStep
      // reads it only when it runs.
      controller = new Box2DContext();
      
      float sceneWidth = (width) / (float) WORLD_SCALE;
      float sceneHeight = (height) / (float) WORLD_SCALE;
      
      controller.createWorld(0, 0, sceneWidth, sceneHeight, 0, 30);
      // Four static boxes one unit thick line the edges at y = sceneHeight, x = 0, x = sceneWidth
      // and y = 0, so the boxes cannot leave the screen.
      controller.createGroundBox(0, sceneHeight, sceneWidth, 1);
      controller.createGroundBox(0, 0, 1, sceneHeight);
      controller.createGroundBox(sceneWidth, 0, 1, sceneHeight);
      controller.createGroundBox(0, 0, sceneWidth, 1);
      
      menu = new Menu();      
      menu.setMenuOffset(75);

      Paint paint = new Paint();
      paint.setTextSize(52);
      paint.setColor(Color.WHITE);
      paint.setTypeface(Typeface.createFromAsset(getAssets(), "font/Patriot.ttf"));
      
      MenuButton logo = new MenuButton(this, "EMOTIPARTY", paint);
      // The returned body id ties this button to its box; visitStep looks it up each frame.
      logo.id = controller.createDynamicBox(16, 4, 4, 2, 1, 1, 1);
      menu.addMenuButton(logo);

      MenuButton mb1 = new MenuButton(this, "FLING", R.drawable.emo_im_cool, paint);
      mb1.id = controller.createDynamicBox(16, 20, 4, 2, 1, 1, 1);
      // Moves the button's icon background 75 pixels left of the button's own origin.
      mb1.getBg().setPosition(-75, 0);
      mb1.setMenuTouchedListener( new IMenuTouchedListener()
      {
         public void touchTransformUp(MenuButton b)
         {
            b.scaleX = 1.0f;
            b.scaleY = 1.0f;
         }
         
         public void touchTransformDown(MenuButton b)
         {
            // The button grows by 20 percent while pressed, and touchTransformUp restores it.
            b.scaleX = 1.2f;
            b.scaleY = 1.2f;
         }

         public void onMenuTouched()
         {
            Intent t = new Intent(CopyOfMenuParty.this, OriginalEmotiParty.class);
            startActivity(t);
            // finish() removes the menu from the back stack, so Back from the started screen does
            // not return here.
            finish();
         }
         
      });
      menu.addMenuButton(mb1);
      
      
      MenuButton mb2 = new MenuButton(this, "WHEEL", R.drawable.emo_im_kissing, paint);
      mb2.getBg().setPosition(-75, 0);
      mb2.id = controller.createDynamicBox(16, 24, 4, 2, 1, 1, 1);
      mb2.setMenuTouchedListener( new IMenuTouchedListener()
      {
         public void touchTransformUp(MenuButton b)
         {
            b.scaleX = 1.0f;
            b.scaleY = 1.0f;
         }
         
         public void touchTransformDown(MenuButton b)
         {
            b.scaleX = 1.2f;
            b.scaleY = 1.2f;
         }

         public void onMenuTouched()
         {
            Intent t = new Intent(CopyOfMenuParty.this, EmotiParty.class);
            startActivity(t);
            finish();
         }
         
      });
      menu.addMenuButton(mb2);

      MenuButton mb3 = new MenuButton(this, "SCALES", R.drawable.emo_im_happy, paint);
      mb3.getBg().setPosition(-75, 0);
      mb3.id = controller.createDynamicBox(16, 28, 4, 2, 1, 1, 1);
      mb3.setMenuTouchedListener( new IMenuTouchedListener()
      {
         public void touchTransformUp(MenuButton b)
         {
            b.scaleX = 1.0f;
            b.scaleY = 1.0f;
         }
         
         public void touchTransformDown(MenuButton b)
         {
            b.scaleX = 1.2f;
            b.scaleY = 1.2f;
         }

         public void onMenuTouched()
         {
            Intent t = new Intent(CopyOfMenuParty.this, Scales.class);
            startActivity(t);
            finish();
         }
         
      });
      menu.addMenuButton(mb3);

      menu.setPosition(0,0);

      
      // The background needs an id because visitStep reads node.id for every child.
      RectangleNode rn = new RectangleNode(width, height * 2, 1, 0, 0, 1, 0, 1, 0, 1, RectangleNode.DIAGONAL);
      rn.id = -1;
      scene.add(rn);
      scene.add(logo);
      
      scene.add(mb1);
      scene.add(mb2);
      scene.add(mb3);
      
      AdView ad = new AdView(this);
	   ad.setGravity(Gravity.BOTTOM);
	   // addContentView lays the ad on top of the existing content instead of replacing it.
	   addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      
      this.runScene(scene);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent event) 
   {
      // The menu sees every touch before normal dispatch continues, so its buttons react
      // regardless of what the views below do with the event.
      menu.processTouchEvent(event);
      return super.dispatchTouchEvent(event);
   }
}
