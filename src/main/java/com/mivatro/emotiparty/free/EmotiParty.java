/*
 * Runs a physics toy where emoticon heads roll in a walled Box2D world whose gravity follows the
 * device's tilt. A cross spins on a joint pinned at the centre, one head starts below it, and each
 * tap adds another head until all 17 pictures are used. Each frame the scene steps the world,
 * copies body poses onto nodes at 20 pixels per unit, and then sets gravity from the filtered
 * accelerometer. The accelerometer is registered in onResume and unregistered in onPause.
 */
package com.mivatro.emotiparty.free;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ixrivan.casual2d.box2d.BodyInfo;
import com.ixrivan.casual2d.box2d.Box2DContext;
import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.RectangleNode;
import com.ixrivan.casual2d.nodes.Scene;
import com.ixrivan.casual2d.nodes.TextureNode;

import java.util.Random;

public class EmotiParty extends Director 
{
   private static final int FIRST_ROW = 400;
   private static final int SECOND_ROW = 240;
   private static final int WORLD_SCALE = 20;
   
   private Scene scene;
   private Box2DContext controller;
   private SensorManager sm;
   private boolean paused = false;
  
   
   protected void onPause()
   {
      paused = true;
      super.onPause();     
      // Stops accelerometer delivery while the activity is in the background; onResume registers
      // it again.
      sm.unregisterListener(this);          
   }
   
   protected void onResume()
   {
      paused = false;
      super.onResume();
      
      // Android always calls onResume before onPause, so sm is set by the time onPause
      // unregisters.
      sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      Sensor acceleromterSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      sm.registerListener(this, acceleromterSensor, SensorManager.SENSOR_DELAY_GAME);
   }

   
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle icicle) 
   {
      super.onCreate(icicle);

      controller = new Box2DContext();
      
      float sceneWidth = (width) / (float) WORLD_SCALE;
      float sceneHeight = (height) / (float) WORLD_SCALE;
      
      controller.createWorld(0, 0, sceneWidth, sceneHeight, 0, 30);
      controller.createGroundBox(0, sceneHeight, sceneWidth, 1);
      controller.createGroundBox(0,0, 1, sceneHeight); //left
      controller.createGroundBox(sceneWidth, 0, 1, sceneHeight); //right
      controller.createGroundBox(0, 0, sceneWidth, 1);
      
      final BodyInfo info = new BodyInfo();
      
      
      scene = new Scene()
      {
         public void visitStep(float dt)
         {   
            controller.step(dt, 2, 1);
            
            int size = this.children.size(); 
            for(int i = 0; i < size; i++)
            {
               Node node = this.children.get(i);
               // Unlike the menu scene, every child here must carry a body id. The three cross
               // nodes share one id and so turn as a single piece.
               controller.getBodyInfo(info, node.id);
               node.setPosition(info.getX() * WORLD_SCALE, EmotiParty.this.height - info.getY() * WORLD_SCALE);
               node.rotation = (float) Math.toDegrees(info.getAngle());
            }

            // The new gravity applies from the next step. A steady reading of 5 on x converges to
            // accelX = 5, giving x gravity of -10; only x is negated.
            controller.setGravity(-accelX * 2, accelY * 2);
         }
      };
      
      int id, row = 0, count = 0;
            
      int rowCount = (int) (sceneWidth / 5);
      int spriteCount = pics.length;
      
      float halfSize = sceneHeight / 2.0f;

      // Rotating cross pinned to a fixed box in the middle of the screen
      id = controller.createBody(sceneWidth / 2, sceneHeight / 2);
      // Two crossing bar shapes, one wide and one tall, on the same body form the cross.
      controller.addShapeToBody(id, 5, .5f, 0, 0, 0);
      controller.addShapeToBody(id, .5f, 5, 0, 0, 0);
      
      // A static one-unit box at the centre is the pivot the cross turns on.
      int id2 = controller.createGroundBox(sceneWidth / 2, sceneHeight / 2, 1, 1);
      
      // The revolute joint lets the cross body spin freely about the fixed box while staying in
      // place.
      controller.createRevoluteJoint(id, id2, 0, 0);
      
      
      Node rn = new Node();
      // Two 100 pixel halves at x = -50 and x = 50 make a bar 200 pixels long, which is 10 world
      // units at this scale.
      RectangleNode r1 = new RectangleNode(100, 20, 0, 0, 1, 1);
      r1.positionX = -50;
      RectangleNode r2 = new RectangleNode(100, 20, 0, 1, 0, 1);
      r2.positionX = 50;
      
      rn.add(r1);
      rn.add(r2);
      
      rn.id = id;
      
      Node rn2 = new Node();
      r1 = new RectangleNode(20, 100, 1, 0, 0, 1);
      r1.positionY = 50;
      
      r2 = new RectangleNode(20, 100, 1, 1, 0, 1);
      r2.positionY = -50;
      
      rn2.add(r1);
      rn2.add(r2);
      rn2.id = id;      
      
      // A black square marking the hub, also driven by the cross body.
      r1 = new RectangleNode(20, 20, 0, 0, 0, 1);
      r1.id = id;
      
      scene.add(rn);
      scene.add(rn2);
      scene.add(r1);
         
      // The first head starts 6 world units (120 pixels) from the cross's centre.
      id = this.controller.createCircle((sceneWidth) / 2, (sceneHeight / 2) - 6, 0.75f, 5, .5f);
         
      TextureNode head = new TextureNode(this, pics[0]);
      // This position holds only until the first visitStep moves the node to its body.
      head.setPosition(320, 480);
      head.scaleX = 1.5f;
      head.scaleY = 1.5f;
         
      head.id = id;
  
      scene.add(head);
         
      count++;

      if(count == rowCount)
      {
         row++;
         count = 0;
      }

      this.runScene(scene);
   }
   
   /**
    * Starts at 1 because pics[0] is used by the head created in onCreate. It caps taps at 16 more
    * heads.
    */
   int headCount = 1;
   int totalHeads = pics.length;
   Random r = new Random();
   
   
   public static final int[] pics = {R.drawable.emo_im_angel, R.drawable.emo_im_cool, R.drawable.emo_im_crying, 
                                    R.drawable.emo_im_embarrassed, R.drawable.emo_im_foot_in_mouth, R.drawable.emo_im_happy, 
                                    R.drawable.emo_im_kissing, R.drawable.emo_im_laughing, R.drawable.emo_im_lips_are_sealed, 
                                    R.drawable.emo_im_money_mouth, R.drawable.emo_im_sad, R.drawable.emo_im_surprised, 
                                    R.drawable.emo_im_tongue_sticking_out, R.drawable.emo_im_undecided, R.drawable.emo_im_winking, 
                                    R.drawable.emo_im_wtf, R.drawable.emo_im_yelling};
   
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) 
   {
	   if(event.getAction() == MotionEvent.ACTION_DOWN && headCount < pics.length)
      {         
         float mx = event.getX();
         float my = event.getY();
         // Screen y grows downward, so the body is placed at my / 20 and the node at height - my,
         // which is what visitStep computes back. On an 800 pixel screen, a tap at (200, 100)
         // gives a body at (10, 5) and a node at (200, 700).
         int id = this.controller.createCircle((mx / WORLD_SCALE), (my / WORLD_SCALE), 0.75f, 5, .5f);
         TextureNode head = new TextureNode(this, pics[(headCount)]);
         head.setPosition(mx, height - my);
         head.scaleX = 1.5f;
         head.scaleY = 1.5f;
         
         head.id = id;
         
         scene.add(head);
         
         headCount++;
      }
	   
      // Returns true without calling super, so touches stop here.
      return true;
   }
   
   float kFilterFactor = .1f;
   private float accelX = 0, accelY = 0;
   
   private float prevX = 0, prevY = 0;
   
   @Override
   public void onSensorChanged(SensorEvent event) 
   {
      // Low-pass filter: each reading counts 10 percent and the previous value 90 percent.
      // Starting from 0, a steady reading of 9.8 gives 0.98, then 1.862, and approaches 9.8.
      accelX = event.values[0] * kFilterFactor + (1 - kFilterFactor) * prevX;
      accelY = event.values[1] * kFilterFactor + (1 - kFilterFactor) * prevY;
      prevX = accelX;
      prevY = accelY;
   }
}
