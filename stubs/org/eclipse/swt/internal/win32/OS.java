// Stand-in for the Win32 window-procedure calls of SWT's Windows-only OS class. A window's procedure
// is a Callback address (0: the window's own, DefWindowProc); PostMessage queues the message on the
// SWT display thread and hands it there, through CallWindowProc, to the procedure that the window has then.
package org.eclipse.swt.internal.win32;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Display;

public class OS {
	public static final int WM_USER = 0x400;
	public static final int GWL_WNDPROC = -4;

	private static final Map<Integer, Integer> procedures = new ConcurrentHashMap<>();

	public static int GetWindowLong(long hwnd, int index) {
		return procedures.getOrDefault((int) hwnd, 0);
	}

	public static int SetWindowLong(long hwnd, int index, int newLong) {
		Integer previous = procedures.put((int) hwnd, newLong);
		return previous == null ? 0 : previous;
	}

	public static int DefWindowProc(long hwnd, int msg, int wParam, int lParam) {
		return 0;
	}

	public static int CallWindowProc(int procedure, long hwnd, int msg, int wParam, int lParam) {
		Callback callback = Callback.at(procedure);
		return callback == null ? DefWindowProc(hwnd, msg, wParam, lParam) : callback.call((int) hwnd, msg, wParam, lParam);
	}

	public static boolean PostMessage(long hwnd, int msg, int wParam, int lParam) {
		Display.getDefault().asyncExec(() -> CallWindowProc(GetWindowLong(hwnd, GWL_WNDPROC), hwnd, msg, wParam, lParam));
		return true;
	}
}
