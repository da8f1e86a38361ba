/*
 * Runs a matching game: taps drop emoticon heads into a Box2D world at 10 pixels per unit until
 * the head count reaches the length of pics, and after that taps select a head. dispatchTouchEvent
 * only records the selection in touchId, touchNodeId and checkCollide. The scene's visitStep,
 * after stepping physics and syncing nodes, consumes it by removing the touched head and every
 * head in contact with it that shows the same picture, then resets those fields. Filtered
 * accelerometer values set gravity each step. The listener is registered in onResume and removed
 * in onPause.
 */
package com.mivatro.emotiparty.free;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.ixrivan.casual2d.box2d.BodyInfo;
import com.ixrivan.casual2d.box2d.Box2DContext;
import com.ixrivan.casual2d.box2d.collisionIdKeeper;
import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.Scene;
import com.ixrivan.casual2d.nodes.TextureNode;

import java.util.Random;

public class EmotiPartyMatch extends Director{
    /**
     * Picture resources for heads; its length of 17 sets how many heads are placed before taps
     * switch to selecting.
     */
    public static final int[] pics = new int[]{R.drawable.emo_im_angel,
        R.drawable.emo_im_cool,
        R.drawable.emo_im_crying,
        R.drawable.emo_im_embarrassed,
        R.drawable.emo_im_foot_in_mouth,
        R.drawable.emo_im_happy,
        R.drawable.emo_im_kissing,
        R.drawable.emo_im_laughing,
        R.drawable.emo_im_lips_are_sealed,
        R.drawable.emo_im_money_mouth,
        R.drawable.emo_im_sad,
        R.drawable.emo_im_surprised,
        R.drawable.emo_im_tongue_sticking_out,
        R.drawable.emo_im_undecided,
        R.drawable.emo_im_winking,
        R.drawable.emo_im_wtf,
        R.drawable.emo_im_yelling,};

    private static final int SECOND_ROW = 240;
    private static final int FIRST_ROW = 400;
    private static final int WORLD_SCALE = 10;
    private Scene s;
    private Box2DContext controller;
    /**
     * Receives the body id of each head placed by touch and, after getCollisions, exposes contact
     * ids in contactIds, which the removal loop reads up to the first -1.
     */
    private collisionIdKeeper idKeeper;

    private boolean paused = false;

    private boolean checkCollide = false;

    /**
     * Body id of the selected head, or -1 when nothing is selected; set by dispatchTouchEvent and
     * cleared by visitStep.
     */
    private int touchId = -1;

    /**
     * Parent of all head nodes, so the step and the hit test loop over heads only.
     */
    private Node headLayer;

    private SensorManager sm;

    @Override
    protected void onPause(){
        paused = true;
        super.onPause();
        // sm is assigned in onResume, which the activity lifecycle runs before onPause.
        sm.unregisterListener(this);
    }

    @Override
    protected void onResume(){
        paused = false;
        super.onResume();
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        controller = new Box2DContext();
        headLayer = new Node();

        // width and height come from Director; a 480x800 screen gives a 48x80 world.
        float sceneWidth = width / (float) WORLD_SCALE;
        float sceneHeight = height / (float) WORLD_SCALE;
        //create the world
        controller.createWorld(0f,0f,sceneWidth,sceneHeight,0f,30f);
        
        // Ground boxes around the edges. They have id's from 0-3.
        controller.createGroundBox(0f, sceneHeight,sceneWidth,1f);
        controller.createGroundBox(0f, 0f,1f,sceneHeight);
        controller.createGroundBox(sceneWidth, 0f,1f,sceneHeight);
        controller.createGroundBox(0f,0f,sceneWidth, 1f);
        
        idKeeper = new collisionIdKeeper(25);
        
        final BodyInfo info = new BodyInfo();
        s = new Scene(){
            @Override
            public void visitStep(float dt){
                controller.step(dt,2,1);
                int size = headLayer.children.size();
                for(int i = 0; i < size; i++){
                    Node node = headLayer.children.get(i);
                    controller.getBodyInfo(info, node.id);
                    node.setPosition(info.getX()*WORLD_SCALE,
                            EmotiPartyMatch.this.height-info.getY()*WORLD_SCALE);
                    node.rotation = (float)Math.toDegrees(info.getAngle());
                }
                // Remove the touched head and every touching head with the same picture
                if(checkCollide && touchId != -1){
                    // The touched head is removed by the list index saved at touch time, before
                    // any other removal can shift indices; its resourceId is kept for matching.
                    TextureNode touched = (TextureNode) headLayer.children.remove(touchNodeId);
                    Log.i("A","resourceId:"+touched.resourceId);
                    controller.getCollisions(idKeeper, touchId);
                    for (int i = 0; i < idKeeper.contactIds.length; i++) {
                        int contact = idKeeper.contactIds[i];
                        if(contact == -1){
                            break;
                        }else if(contact > 3){
                            Log.i("A","Removing: "+contact);
                            int childSize = headLayer.children.size();
                            // Each removal inside the loop is offset by moving x back and
                            // shrinking childSize, so the node that slides into slot x is still
                            // checked.
                            for(int x = 0; x < childSize; x++){
                                TextureNode t = (TextureNode) headLayer.children.get(x);
                                if(t.id == contact && t.resourceId == touched.resourceId){
                                    controller.destroyBody(contact);
                                    headLayer.children.remove(x);
                                    x--;
                                    childSize--;
                                }
                            }
                        }
                    }
                    // The touched body is destroyed only after getCollisions has used it; then the
                    // selection state and the keeper's ids are reset so the next tap starts fresh.
                    controller.destroyBody(touchId);
                    checkCollide = false;
                    touchId = -1;
                    touchNodeId = -1;
                    idKeeper.clear();
                }
                controller.setGravity(-accelX*2, accelY*2);
            }
        };

        int columns = (int)(sceneWidth / 5f); 
        int v=0,w=0;

        float startX = sceneWidth / 2;
        float startY = (sceneHeight/2);
        s.add(headLayer);
        // The first head starts 13 units below the centre and is the one headCount starts out
        // counting.
        int headBodyId = controller.createCircle(startX, startY-13f, 1.5f, 10, 0.8f);
        TextureNode head = new TextureNode(EmotiPartyMatch.this,pics[0]);
        head.setPosition(160, 240);
        head.scaleX = 1.5f;
        head.scaleY = 1.5f;
        head.id = headBodyId;
        headLayer.add(head);

        v++;
        if(v == columns){
            v = 0;
            w++;
        }
        this.runScene(s);
    }

    /**
     * Starts at 1 for the head created in onCreate; each head placed by touch adds one.
     */
    int headCount = 1;
    int totalHeads = pics.length;
    int touchNodeId = -1;

    Random r = new Random();
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            // With 17 pictures this branch takes over after 16 taps have placed heads.
            if(headCount >= pics.length){
                float x = ev.getX();
                // Node positions use y-up pixels, so the touch y is flipped before the hit test.
                float y = height-ev.getY();
                int size = headLayer.children.size();
                for (int i = 0; i < size; i++) {
                    Node node = headLayer.children.get(i);
                    if(node.isTouched(x, y)){
                        // Only the first head found under the touch is selected, and nothing is
                        // removed until the next visitStep.
                        touchId = node.id;
                        touchNodeId = i;
                        Log.i("A","touchId: "+node.id);
                        checkCollide = true;
                        return true;
                    }
                }
            }else{
                float x = ev.getX();
                float y = ev.getY();
                // Pictures come only from the first four entries of pics, since nextInt(4) returns
                // 0 to 3.
                int headBodyId = controller.createCircle(x/WORLD_SCALE,y/WORLD_SCALE,1.5f,10, 0.8f);
                TextureNode head = new TextureNode(EmotiPartyMatch.this,pics[r.nextInt(4)]);
                head.setPosition(x,height-y);
                head.scaleX = 1.5f;
                head.scaleY = 1.5f;
                head.id = headBodyId;
                Log.i("A",""+headBodyId);
                idKeeper.add(headBodyId);
                headLayer.add(head);
                headCount++;
            }
        }
        // Every touch is consumed here and never passed to the default dispatch.
        return true;
    }
    
    float kFilterFactor = 0.1f;
    private float accelX = 0;
    private float accelY = 0;
    float prevX = 0;
    float prevY = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A 10% low-pass filter: from 0, a steady reading of 10 gives 1.0, then 1.9.
        accelX = event.values[0] * kFilterFactor + (1-kFilterFactor)*prevX;
        accelY = event.values[1] * kFilterFactor + (1-kFilterFactor)*prevY;
        prevX = accelX;
        prevY = accelY;
    }

}
