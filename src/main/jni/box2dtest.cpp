// The native side of com.ixrivan.casual2d.box2d.Box2DContext, over Box2D 2.4. Sizes are world
// units and world y grows down the screen. Bodies are referred to by ids that count from 0 in
// creation order within each world; joints count their own ids.
#include <jni.h>
#include <box2d/box2d.h>
#include <vector>

#define BOX2D(type, name) extern "C" JNIEXPORT type JNICALL Java_com_ixrivan_casual2d_box2d_Box2DContext_##name

// Touches arrive as scene pixels, 10 to a unit, with y counted up from the bottom edge.
static const float kPixelsPerUnit = 10.0f;

static b2World* world = nullptr;
static std::vector<b2Body*> bodies;
static jint jointCount = 0;
static b2Body* mouseGround = nullptr;
static b2MouseJoint* mouseJoint = nullptr;
static float worldBottom = 0;

static jint addBody(b2BodyType type, float x, float y) {
    b2BodyDef def;
    def.type = type;
    def.position.Set(x, y);
    b2Body* body = world->CreateBody(&def);
    body->GetUserData().pointer = bodies.size();
    bodies.push_back(body);
    return bodies.size() - 1;
}

// A box of half-extents w and h, centred at offset from the body's origin.
static void addBox(jint id, float w, float h, const b2Vec2& offset, float density, float friction, float restitution) {
    b2PolygonShape shape;
    shape.SetAsBox(w, h, offset, 0);
    b2FixtureDef def;
    def.shape = &shape;
    def.density = density;
    def.friction = friction;
    def.restitution = restitution;
    bodies[id]->CreateFixture(&def);
}

static jint addJoint(const b2JointDef& def) {
    world->CreateJoint(&def);
    return jointCount++;
}

static b2Vec2 at(jint id, float dx, float dy) {
    return bodies[id]->GetPosition() + b2Vec2(dx, dy);
}

static b2Vec2 touchPoint(jint x, jint y) {
    return b2Vec2(x / kPixelsPerUnit, worldBottom - y / kPixelsPerUnit);
}

BOX2D(void, createWorld)(JNIEnv*, jobject, jfloat tlx, jfloat tly, jfloat brx, jfloat bry, jfloat gx, jfloat gy) {
    delete world;
    world = new b2World(b2Vec2(gx, gy));
    bodies.clear();
    jointCount = 0;
    mouseJoint = nullptr;
    // The mouse joint's fixed end. It has no shape and no id.
    b2BodyDef def;
    mouseGround = world->CreateBody(&def);
    worldBottom = bry;
}

BOX2D(void, step)(JNIEnv*, jobject, jfloat dt, jint vIter, jint pIter) {
    world->Step(dt, vIter, pIter);
}

BOX2D(void, setGravity)(JNIEnv*, jobject, jfloat x, jfloat y) {
    b2Vec2 gravity(x, y);
    if (gravity == world->GetGravity()) {
        return;
    }
    world->SetGravity(gravity);
    // Bodies that fell asleep would not feel the new gravity.
    for (b2Body* body = world->GetBodyList(); body; body = body->GetNext()) {
        body->SetAwake(true);
    }
}

BOX2D(jint, createBody)(JNIEnv*, jobject, jfloat x, jfloat y) {
    return addBody(b2_dynamicBody, x, y);
}

BOX2D(void, destroyBody)(JNIEnv*, jobject, jint id) {
    if (mouseJoint && mouseJoint->GetBodyB() == bodies[id]) {
        mouseJoint = nullptr;
    }
    world->DestroyBody(bodies[id]);
    bodies[id] = nullptr;
}

BOX2D(jint, createGroundBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h) {
    jint id = addBody(b2_staticBody, x, y);
    addBox(id, w, h, b2Vec2(0, 0), 0, 0.2f, 0);
    return id;
}

BOX2D(jint, createDynamicBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jfloat den, jfloat fric, jfloat bounce) {
    jint id = addBody(b2_dynamicBody, x, y);
    addBox(id, w, h, b2Vec2(0, 0), den, fric, bounce);
    return id;
}

BOX2D(jint, createCircle)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat r, jfloat den, jfloat fric) {
    jint id = addBody(b2_dynamicBody, x, y);
    b2CircleShape shape;
    shape.m_radius = r;
    b2FixtureDef def;
    def.shape = &shape;
    def.density = den;
    def.friction = fric;
    bodies[id]->CreateFixture(&def);
    return id;
}

// Half-width, half-height, the offset from the body's origin, then density. A shape given no
// density weighs 1 a unit, so that the body has the inertia to turn.
BOX2D(void, addShapeToBody)(JNIEnv*, jobject, jint id, jfloat w, jfloat h, jfloat dx, jfloat dy, jfloat density) {
    addBox(id, w, h, b2Vec2(dx, dy), density > 0 ? density : 1.0f, 0.2f, 0);
}

BOX2D(jobject, getBodyInfo)(JNIEnv* env, jobject, jobject info, jint id) {
    jclass type = env->GetObjectClass(info);
    env->SetFloatField(info, env->GetFieldID(type, "x", "F"), bodies[id]->GetPosition().x);
    env->SetFloatField(info, env->GetFieldID(type, "y", "F"), bodies[id]->GetPosition().y);
    env->SetFloatField(info, env->GetFieldID(type, "angle", "F"), bodies[id]->GetAngle());
    return info;
}

BOX2D(void, setBodyLinearVelocity)(JNIEnv*, jobject, jint id, jfloat vx, jfloat vy) {
    bodies[id]->SetLinearVelocity(b2Vec2(vx, vy));
}

BOX2D(void, setBodyAngularVelocity)(JNIEnv*, jobject, jint id, jfloat w) {
    bodies[id]->SetAngularVelocity(w);
}

// Anchors are offsets from the bodies' origins.
BOX2D(jint, createRevoluteJoint)(JNIEnv*, jobject, jint idA, jint idB, jfloat x, jfloat y) {
    b2RevoluteJointDef def;
    def.Initialize(bodies[idA], bodies[idB], at(idA, x, y));
    return addJoint(def);
}

// Keeps the anchors at their present distance.
BOX2D(jint, createDistanceJoint)(JNIEnv*, jobject, jint idA, jint idB, jfloat ax, jfloat ay, jfloat bx, jfloat by) {
    b2DistanceJointDef def;
    def.Initialize(bodies[idA], bodies[idB], at(idA, ax, ay), at(idB, bx, by));
    return addJoint(def);
}

// Each rope ends on its body at (gx, gy) from the origin and runs to a fixed pulley point at
// (lx, ly) from that end. Box2D 2.4 keeps no maximum lengths, so l1 and l2 go unused.
BOX2D(jint, createPulleyJoint)(JNIEnv*, jobject, jint idA, jint idB, jfloat gx1, jfloat gy1, jfloat gx2, jfloat gy2,
        jfloat lx1, jfloat ly1, jfloat lx2, jfloat ly2, jfloat ratio, jfloat l1, jfloat l2) {
    b2Vec2 endA = at(idA, gx1, gy1);
    b2Vec2 endB = at(idB, gx2, gy2);
    b2PulleyJointDef def;
    def.Initialize(bodies[idA], bodies[idB], endA + b2Vec2(lx1, ly1), endB + b2Vec2(lx2, ly2), endA, endB, ratio);
    return addJoint(def);
}

// The axis (x, y), the lower and upper travel (used only with enableLimit), then the motor's
// speed and its largest force.
BOX2D(jint, createPrismaticJoint)(JNIEnv*, jobject, jint idA, jint idB, jfloat x, jfloat y, jfloat ax, jfloat ay,
        jboolean enableMotor, jfloat motorSpeed, jfloat maxMotorForce, jboolean enableLimit) {
    b2PrismaticJointDef def;
    def.Initialize(bodies[idA], bodies[idB], bodies[idA]->GetPosition(), b2Vec2(x, y));
    def.lowerTranslation = ax;
    def.upperTranslation = ay;
    def.enableLimit = enableLimit;
    def.enableMotor = enableMotor;
    def.motorSpeed = motorSpeed;
    def.maxMotorForce = maxMotorForce;
    return addJoint(def);
}

// Fills contactIds with the tracked bodies that touch body id now, then -1.
BOX2D(void, getCollisions)(JNIEnv* env, jobject, jobject keeper, jint id) {
    jclass type = env->GetObjectClass(keeper);
    jintArray contactIds = (jintArray) env->GetObjectField(keeper, env->GetFieldID(type, "contactIds", "[I"));
    jintArray bodyIds = (jintArray) env->GetObjectField(keeper, env->GetFieldID(type, "bodyIds", "[I"));
    jint count = env->GetIntField(keeper, env->GetFieldID(type, "count", "I"));
    jint size = env->GetArrayLength(contactIds);
    jint* contacts = env->GetIntArrayElements(contactIds, nullptr);
    jint* tracked = env->GetIntArrayElements(bodyIds, nullptr);
    jint found = 0;
    for (b2ContactEdge* edge = bodies[id]->GetContactList(); edge && found < size - 1; edge = edge->next) {
        if (!edge->contact->IsTouching()) {
            continue;
        }
        jint other = edge->other->GetUserData().pointer;
        for (jint i = 0; i < count; i++) {
            if (tracked[i] == other) {
                contacts[found++] = other;
                break;
            }
        }
    }
    contacts[found] = -1;
    env->ReleaseIntArrayElements(bodyIds, tracked, JNI_ABORT);
    env->ReleaseIntArrayElements(contactIds, contacts, 0);
}

BOX2D(void, mouseUp)(JNIEnv*, jobject) {
    if (mouseJoint) {
        world->DestroyJoint(mouseJoint);
        mouseJoint = nullptr;
    }
}

// Grabs the dynamic body under the touch, if there is one.
BOX2D(void, mouseDown)(JNIEnv* env, jobject self, jint x, jint y) {
    Java_com_ixrivan_casual2d_box2d_Box2DContext_mouseUp(env, self);
    b2Vec2 p = touchPoint(x, y);
    for (b2Body* body = world->GetBodyList(); body; body = body->GetNext()) {
        for (b2Fixture* f = body->GetFixtureList(); f; f = f->GetNext()) {
            if (body->GetType() == b2_dynamicBody && f->TestPoint(p)) {
                b2MouseJointDef def;
                def.bodyA = mouseGround;
                def.bodyB = body;
                def.target = p;
                def.maxForce = 1000.0f * body->GetMass();
                b2LinearStiffness(def.stiffness, def.damping, 5.0f, 0.7f, mouseGround, body);
                mouseJoint = (b2MouseJoint*) world->CreateJoint(&def);
                body->SetAwake(true);
                return;
            }
        }
    }
}

BOX2D(void, mouseMove)(JNIEnv*, jobject, jint x, jint y) {
    if (mouseJoint) {
        mouseJoint->SetTarget(touchPoint(x, y));
    }
}
