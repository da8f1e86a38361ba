/*
 * Runs a live wallpaper whose Box2D world, rebuilt on every surface change at 20 pixels per world
 * unit, holds a cross pinned at the centre and circular heads that bounce inside four walls. The
 * engine's scene steps the world each frame and copies each body's position and angle onto the
 * nodes carrying its id, flipping y because world y grows upward. Accelerometer readings are
 * smoothed in onSensorChanged and read by the step as gravity, so tilting the device pulls the
 * heads. A tap adds a head. onSurfaceChanged has to run before any touch, since it creates the
 * world and scene the touch handler uses.
 */
package com.mivatro.emotiparty.free;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.ixrivan.casual2d.box2d.BodyInfo;
import com.ixrivan.casual2d.box2d.Box2DContext;
import com.ixrivan.casual2d.managers.TextureManager;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.RectangleNode;
import com.ixrivan.casual2d.nodes.Scene;
import com.ixrivan.casual2d.nodes.TextureNode;
import com.ixrivan.casual2d.wallpaper.live.WallPaperDirector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Live wallpaper: emoticon heads bouncing around a spinning cross.
 */
public class EmotiPartyLiveWallPaperNexus extends WallPaperDirector {

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new EmotiPartyEngine();
    }

    /**
     * Engine that owns the world and scene for one wallpaper instance and listens to the
     * accelerometer itself.
     */
    class EmotiPartyEngine extends
            WallPaperDirectorEngine implements SensorEventListener {
        private Scene s;
        private Box2DContext controller;

        public EmotiPartyEngine() {
            super();
            // Without this the wallpaper service delivers no touches, so onTouchEvent would never
            // add heads.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Sensor listening follows visibility, so a hidden wallpaper stops receiving readings
            // while accelX and accelY keep their last values.
            if (visible) {
                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // On a device without an accelerometer no listener is registered, and gravity
                // stays zero because the filtered values never leave 0.
                if (accel != null) {
                    sm.registerListener(this, accel,
                            SensorManager.SENSOR_DELAY_GAME);
                }
            } else {
                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                sm.unregisterListener(this);
            }
        }
        
        @Override
        public void onSurfaceChanged(GL10 gl, int width, final int screenHeight){
        	// Each call discards the previous world and scene: the texture manager's GL textures
        	// are cleared and a fresh context replaces controller.
        	TextureManager.getInstance().clearTexturesGl();
        	controller = new Box2DContext();

            // Pixels are divided by 20 to get world units, so a 480x800 surface gives a 24x40
            // world; visitStep multiplies by 20 to map back.
            float sceneWidth = width / 20f;
            float sceneHeight = screenHeight / 20f;
            controller.createWorld(0f, 0f, sceneWidth, sceneHeight, 0f, 30f);

            // Four static boxes along the top, left, right and bottom edges keep bodies inside the
            // world.
            controller.createGroundBox(0f, sceneHeight, sceneWidth, 1f);
            controller.createGroundBox(0f, 0f, 1f, sceneHeight);
            controller.createGroundBox(sceneWidth, 0f, 1f, sceneHeight);
            controller.createGroundBox(0f, 0f, sceneWidth, 1f);

            final BodyInfo info = new BodyInfo();
            // Inside the scene, screenHeight names the Scene's own field.
            final int surfaceHeight = screenHeight;
            s = new Scene() {
                @Override
                public void visitStep(float dt) {
                    // Physics advances first, so the nodes updated below show the positions after
                    // this step.
                    controller.step(dt,2,1);
                    // Move each node to its body's position (y flipped to screen coordinates)
                    int size = children.size();
                    for (int i = 0; i < size; i++) {
                        Node node = children.get(i);
                        // The single BodyInfo is reused for every node, so its values only hold
                        // until the next getBodyInfo call.
                        controller.getBodyInfo(info, node.id);
                        node.setPosition(info.getX() * 20,
                                surfaceHeight - info.getY() * 20);
                        node.rotation = (float) Math.toDegrees(info.getAngle());
                    }
                    // Filtered accelerometer values, doubled, become gravity. The x value is
                    // negated, as in EmotiParty.
                    controller.setGravity(-accelX*2, accelY*2);
                }
            };
            
            int columns = (int) (sceneWidth / 5f);
            int v = 0, w = 0;

            float startX = sceneWidth / 2;
            float startY = sceneHeight/2;
            // The cross is one body at the world centre, built from two crossed bar shapes.
            int crossBody = controller.createBody(sceneWidth / 2, sceneHeight / 2);
            controller.addShapeToBody(crossBody, 5f, 0.5f, 0f, 0f, 0f);
            controller.addShapeToBody(crossBody, 0.5f, 5f, 0f, 0f, 0f);

            // A static box at the same point anchors a revolute joint, so the cross can only turn
            // about the centre, driven by heads striking it.
            int pivotBody = controller.createGroundBox(sceneWidth / 2,
                    sceneHeight / 2, 1f, 1f);
            controller.createRevoluteJoint(crossBody, pivotBody, 0,0);

            // Three nodes all take crossBody as id, so the step gives each the same position and
            // rotation; child offsets of 50 px place the arms around that point.
            Node rn = new Node();
            RectangleNode left = new RectangleNode(100,20,0,0,1,1);
            left.positionX = -50;
            RectangleNode right = new RectangleNode(100,20,0,1,0,1);
            right.positionX = 50;
            rn.add(left);
            rn.add(right);
            rn.id = crossBody;
            
            Node rn2 = new Node();
            RectangleNode top = new RectangleNode(20,100,1,0,0,1);
            top.positionY = 50;
            RectangleNode bottom = new RectangleNode(20,100,1,1,0,1);
            bottom.positionY = -50;
            rn2.add(top);
            rn2.add(bottom);
            rn2.id = crossBody;
            
            RectangleNode rn4 = new RectangleNode(20,20,0,0,0,1);
            rn4.id = crossBody;
            
            s.add(rn);
            s.add(rn2);
            s.add(rn4);
            
            // The starting head sits 6 world units (120 px) below the centre in y-up world terms.
            // The pixel position set on its node is replaced from the body on the first step.
            int headBodyId = controller.createCircle(startX, startY-6f, 0.75f,
                    5, 0.8f);
            TextureNode head = new TextureNode(EmotiPartyLiveWallPaperNexus.this,
                    R.drawable.emo_im_cool);
            head.setPosition(160, 240);
            head.scaleX = 1.5f;
            head.scaleY = 1.5f;
            head.id = headBodyId;
            s.add(head);

            v++;
            if (v == columns) {
                v = 0;
                w++;
            }
            
            this.runScene(s);
        	super.onSurfaceChanged(gl, width, screenHeight);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        
        /**
         * Weight of each new reading in the low-pass filter; smaller values smooth more but react
         * more slowly.
         */
        float kFilterFactor = 0.1f;
        private float accelX = 0;
        private float accelY = 0;
        float prevX = 0;
        float prevY = 0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each reading counts 10% and the previous filtered value 90%: a steady reading of 10
            // gives 1.0, then 1.9, then 2.71, approaching 10.
            accelX = event.values[0] * kFilterFactor + (1-kFilterFactor)*prevX;
            accelY = event.values[1] * kFilterFactor + (1-kFilterFactor)*prevY;
            prevX = accelX;
            prevY = accelY;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only the initial press adds a head; moves and releases add nothing.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                float x = event.getX();
                float y = event.getY();
                
                // Touch pixels are divided by 20 for the body; the node's pixel position is
                // overwritten from the body on the next step.
                int headBodyId = controller.createCircle(x/20, y/20, 0.75f, 5, 0.8f);
                TextureNode head = new TextureNode(EmotiPartyLiveWallPaperNexus.this,
                        R.drawable.emo_im_angel);
                head.setPosition(x, y);
                head.scaleX = 1.5f;
                head.scaleY = 1.5f;
                head.id = headBodyId;
                s.add(head);
            }
        }

    }
}
