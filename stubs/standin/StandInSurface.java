/*
 * Stand-in for the device's GL and for GLSurfaceView's GL thread, which under Robolectric never
 * calls the renderer. It takes the Renderer that was set on a GLSurfaceView, gives it a surface of
 * the given size in pixels (onSurfaceCreated, onSurfaceChanged) and draws frames on request
 * (onDrawFrame). Its GL10/GL11 hands out buffer and texture names and otherwise does nothing.
 */
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class StandInSurface {
	private final GLSurfaceView.Renderer renderer;
	private final GL10 gl;
	private int names = 0;

	public StandInSurface(GLSurfaceView view, int width, int height) throws ReflectiveOperationException {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		renderer = (GLSurfaceView.Renderer) field.get(view);

		// One counter numbers textures and buffers alike, where GL keeps separate names for each;
		// every other call does nothing and answers false, 0 or null, whatever a real context
		// would return.
		InvocationHandler handler = (Object proxy, Method method, Object[] args) -> {
			// glGenBuffers and glGenTextures: (count, names, offset)
			if (method.getName().startsWith("glGen") && args.length == 3 && args[1] instanceof int[])
				for (int i = 0; i < (Integer) args[0]; i++)
					((int[]) args[1])[(Integer) args[2] + i] = ++names;
			Class<?> type = method.getReturnType();
			if (type == boolean.class)
				return false;
			if (type == int.class)
				return 0;
			return null;
		};
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
				handler);

		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
	}

	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	public void drawFrame() {
		renderer.onDrawFrame(gl);
	}
}
