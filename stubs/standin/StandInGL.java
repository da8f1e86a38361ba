package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES renderer, which is not rebuilt here. gl is a GL10 that is
 * also a GL11 and draws nothing: glGenTextures and glGenBuffers hand out fresh names,
 * glGetString(GL_EXTENSIONS) returns the extension string it was given, and every other call does
 * nothing. The name of each call is kept in calls.
 */
public class StandInGL implements InvocationHandler {
	public final GL10 gl;
	public final List<String> calls = new ArrayList<String>();
	private final String extensions;
	private int nextName = 1;

	public StandInGL(String extensions) {
		this.extensions = extensions;
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		calls.add(name);
		if ((name.equals("glGenTextures") || name.equals("glGenBuffers")) && args[1] instanceof int[]) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = nextName++;
			}
		} else if (name.equals("glGetString") && (Integer) args[0] == GL10.GL_EXTENSIONS) {
			return extensions;
		}
		Class<?> type = method.getReturnType();
		if (type == int.class) {
			return 0;
		} else if (type == boolean.class) {
			return false;
		} else if (type == float.class) {
			return 0f;
		}
		return null;
	}
}
