/*
 * Provides a live wallpaper running the same kind of physics scene as EmotiParty, at 10 pixels per
 * world unit. The engine rebuilds the world and scene each time the surface changes: one centre
 * head plus six heads laid out in rows and given a starting spin. Each frame steps the world,
 * copies body poses onto nodes, and sets gravity from the low-pass filtered accelerometer. The
 * sensor is registered only while the wallpaper is visible.
 */
package com.mivatro.emotiparty.free;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;

import com.ixrivan.casual2d.box2d.BodyInfo;
import com.ixrivan.casual2d.box2d.Box2DContext;
import com.ixrivan.casual2d.managers.TextureManager;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.Scene;
import com.ixrivan.casual2d.nodes.TextureNode;
import com.ixrivan.casual2d.wallpaper.live.WallPaperDirector;

import javax.microedition.khronos.opengles.GL10;

public class EmotiPartyLiveWallPaper extends WallPaperDirector 
{
   @Override
   public WallpaperService.Engine onCreateEngine() 
   {
      // Each engine holds its own sensor state and filter values.
      return new EmotiPartyEngine();
   }
   
   

   class EmotiPartyEngine extends WallPaperDirectorEngine implements SensorEventListener
   {
      private SensorManager sm;
      
      @Override
      public void onDestroy()
      {
         super.onDestroy();
      }
      
      @Override
      public void onVisibilityChanged(boolean visible) 
      {
         super.onVisibilityChanged(visible);
         
         // The accelerometer is listened to only while the wallpaper is visible.
         if(visible)
         {
         
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            
            Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            
            // Registration is skipped on devices that report no accelerometer.
            if(accelerometer != null)
               sm.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
         }
         else
         {
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(this);
         }
      }
      

      @Override
      public void onSurfaceChanged(GL10 gl, final int width, final int height) 
      {
         // Clears old textures before new TextureNodes are created for the rebuilt scene.
         TextureManager.getInstance().clearTexturesGl();
         
         Scene scene;
         Box2DContext controller;
         
         // The world and scene are rebuilt on every surface change, so all bodies restart from
         // their initial places after a resize or rotation.
         controller = new Box2DContext();
         
         // The literal 10 is the pixels-per-unit scale and must match the factor of 10 used in
         // visitStep.
         float sceneWidth = (width) / 10.0f;
         float sceneHeight = (height) / 10.0f;
         
         controller.createWorld(0, 0, sceneWidth, sceneHeight, 0, 30);
         controller.createGroundBox(0, sceneHeight, sceneWidth, 1);
         controller.createGroundBox(0,0, 1, sceneHeight); //left
         controller.createGroundBox(sceneWidth, 0, 1, sceneHeight); //right
         controller.createGroundBox(0, 0, sceneWidth, 1);
         // This gravity lasts only for the first step; visitStep then replaces it, with (0, 0)
         // while accelX and accelY are still 0.
         controller.setGravity(0, 10);
         
         final BodyInfo info = new BodyInfo();
         // Inside the scene, height names the Scene's own field.
         final int surfaceHeight = height;
         
         scene = new Scene()
         {
            public void visitStep(float dt)
            {     
               controller.step(dt, 2, 1);
               
               int size = this.children.size(); 
               for(int i = 0; i < size; i++)
               {
                  Node node = this.children.get(i);
                  controller.getBodyInfo(info, node.id);
                  // The flip uses the surface height, so a body at y = 30 on an 800 pixel surface
                  // is drawn at 800 - 300 = 500.
                  node.setPosition(info.getX() * 10, surfaceHeight - info.getY() * 10);
                  node.rotation = (float) Math.toDegrees(info.getAngle());
               }

               // Same sign convention as EmotiParty: only the x component is negated.
               controller.setGravity(-accelX * 2, accelY * 2);
            }
         };
         
         
         // Character sprites
         int[] sprites = new int[] 
                             { R.drawable.emo_im_cool, R.drawable.emo_im_crying, R.drawable.emo_im_embarrassed,
                               R.drawable.emo_im_foot_in_mouth, R.drawable.emo_im_happy, R.drawable.emo_im_kissing,         
                               R.drawable.emo_im_laughing, R.drawable.emo_im_lips_are_sealed, R.drawable.emo_im_money_mouth,
                               R.drawable.emo_im_sad, R.drawable.emo_im_surprised, R.drawable.emo_im_tongue_sticking_out,           
                               R.drawable.emo_im_undecided, R.drawable.emo_im_winking, R.drawable.emo_im_wtf,
                               R.drawable.emo_im_yelling};
         
         
         // Create main character
         int id = controller.createCircle((sceneWidth / 2), (sceneHeight / 2), 1.5f, 10, .8f);
         // The loop below also starts at index 0, so sprites[0] is shown twice.
         TextureNode head = new TextureNode(EmotiPartyLiveWallPaper.this, sprites[0]);
         head.setPosition(width / 2, height / 2);
         head.scaleX = 1.5f;
         head.scaleY = 1.5f;
         head.id = id;
         scene.add(head);

         // Create the spinning heads, laid out in rows
         int id2, row = 0, count = 0;
               
         // Heads are spaced 5 world units apart, and rowCount is how many fit across. A 240 pixel
         // wide surface is 24 units, so rowCount is 4: heads 0 to 3 go at x = 5, 10, 15, 20 and
         // heads 4 and 5 start a second row 4 units up.
         int rowCount = (int) (sceneWidth / 5);
         int spriteCount = 6;
         
         float halfSize = sceneHeight / 2.0f;
         for(int i = 0; i < spriteCount; i++)
         {   
            id2 = controller.createCircle((count * 5) + 5, (halfSize ) + (row * 4), 1.5f, 10, .8f);
            // Starts each head turning at pi/2 radians per second, a quarter turn each second.
            controller.setBodyAngularVelocity(id2, (float)Math.PI / 2);
            head = new TextureNode(EmotiPartyLiveWallPaper.this, sprites[i]);
            // Placeholder only; the first step moves the node to its body.
            head.setPosition(i * 16 * 10, 200);
            head.scaleX = 1.5f;
            head.scaleY = 1.5f;
            head.id = id2;
            scene.add(head);
            
            count++;
            if(count == rowCount)
            {
               row++;
               count = 0;
            }
         }
         
         runScene(scene);

         super.onSurfaceChanged(gl, width, height);
      }

      

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) 
      {
         
      }

      /**
       * The same 10% low-pass filter as EmotiParty.
       */
      public void onSensorChanged(SensorEvent event) 
      {
         accelX = event.values[0] * kFilterFactor + (1 - kFilterFactor) * prevX;
         accelY = event.values[1] * kFilterFactor + (1 - kFilterFactor) * prevY;
         prevX = accelX;
         prevY = accelY;
      }
      
      
      /**
       * These fields belong to the engine, not the scene, so filtering carries on across surface
       * rebuilds.
       */
      float kFilterFactor = 0.1f;
      private float accelX = 0, accelY = 0;
      
      float prevX = 0, prevY = 0;
   }  
}
