package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * Snapshots that open and close a scope (a scene or a layer) on the render thread; what is
 * committed between them draws inside it.
 */
public final class RenderCommands {

	public interface RenderScope {
		public void enterScope(GLCommon gl, MatrixStack ms);

		public void leaveScope(GLCommon gl, MatrixStack ms);
	}

	/**
	 * One class serves both ends of a scope; enter picks the call.
	 */
	static final class ScopeSnapshot implements Snapshot {
		final RenderScope scope;
		final boolean enter;

		ScopeSnapshot(RenderScope scope, boolean enter) {
			this.scope = scope;
			this.enter = enter;
		}

		@Override
		public void render(GLCommon gl, MatrixStack ms) {
			if (enter) {
				scope.enterScope(gl, ms);
			} else {
				scope.leaveScope(gl, ms);
			}
		}

		@Override
		public void release() {
		}
	}

	/**
	 * Each call wants a later commitLeaveScope on the same scope in the same queue.
	 */
	public static void commitEnterScope(RenderQueue queue, RenderScope scope) {
		queue.add(new ScopeSnapshot(scope, true));
	}

	public static void commitLeaveScope(RenderQueue queue, RenderScope scope) {
		queue.add(new ScopeSnapshot(scope, false));
	}
}
