/*
 * Declares native methods that drive a physics world implemented in a native library, which is
 * loaded when the class is first initialized. Create methods return int ids for bodies and joints,
 * and later calls take those ids back to act on the same object. The BodyInfo getters take a
 * caller-supplied BodyInfo and return a BodyInfo from the native side.
 */
package com.ixrivan.casual2d.box2d;

public class Box2DContext {
	static {
        // If the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError, so the
        // first use of this class fails before any native method can run.
        System.loadLibrary("box2dtest");
    }
	public native void createWorld(float tlx, float tly, float brx, float bry, float gx, float gy);
	/**
	 * Same arguments as createWorld plus a scale factor. How the scale is applied is decided
	 * entirely on the native side.
	 */
	public native void createWorldScale(float tlx, float tly, float brx, float bry, float gx, float gy, float scale);
	public native void step(float dt, int vIter, int pIter);
	public native void setGravity(float x, float y);
	public native int createBody(float x, float y);
	public native void destroyBody(int id);
	public native int createGroundBox(float x, float y, float w, float h);
	public native int createDynamicBox(float x, float y, float w, float h, float den, float fric, float bounce);
	public native int createCircle(float x, float y, float r, float den, float fric);
	public native void setBodyXForm(int id, float x, float y, float angle);
	/**
	 * getStatus, getBodyInfo and getLinerVelocity all take a BodyInfo together with a body id; the
	 * caller gets back whatever object the native code returns.
	 */
	public native BodyInfo getStatus(BodyInfo b, int id);
	public native BodyInfo getBodyInfo(BodyInfo b, int id);
	public native void applyForce(int id, float fx, float fy);
	public native BodyInfo getLinerVelocity(BodyInfo b, int id);
	public native void setBodyLinearVelocity(int id, float fx, float fy);
	public native void setBodyAngularVelocity(int id, float fx);
	public native void applyImpule(int id, float ix, float iy);
	public native void addShapeToBody(int id, float x,float y,float width,float height,float density);
	public native int createRevoluteJoint(int idA, int idB, float x, float y);
	public native int createDistanceJoint(int idA, int idB, float ax, float ay, float bx, float by);
	public native int createPulleyJoint(int idA, int idB, float gx1, float gy1, float gx2, float gy2, float lx1, float ly1, float lx2, float ly2, float ratio, float l1, float l2);
	public native int createPrismaticJoint(int idA, int idB, float x, float y,float ax, float ay, boolean enablemotor, float minmotorspeed, float maxmotorspeed, boolean enableLimit);
	public native float getJointTranslation(int id);
	public native void destroyJoint(int id);
	public native void applyTorque(int id, float force);
	/**
	 * Returns nothing, so the only way a result can reach the caller is through idKeeper.
	 */
	public native void getCollisions(collisionIdKeeper idKeeper, int id);
	/**
	 * Mouse methods take int coordinates, while every other position in this class is a float.
	 */
	public native void mouseDown(int x,int y);
	public native void mouseMove(int x,int y);
	public native void mouseUp();
	public native float getWorldCenterX(int id);
	public native float getWorldCenterY(int id);
	public native void setMotorSpeed(int id, float speed);
	public native float getMotorSpeed(int id);
	public native void setMotorForce(int id, float f);
	public native void setMaxMotorTorque(int id, float t);
	public native void setMaxMotorForce(int id, float f);
	   
}
