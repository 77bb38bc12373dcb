package com.soltalor.launcher.mic;

/**
 * 监听声音大小变化的线程
 */
public class HuffThread extends Thread
{
	private IMicCallback callback;

	private MicroPhone microPhone;
	// 停止标记
	private boolean running = true;

	private String lock = new String("");


	public HuffThread()
	{
		synchronized (lock)
		{

			microPhone = MicroPhone.getInstance();
			// 开启
			microPhone.start();
		}
	}

	/**
	 * 采样
	 */
	protected void sampleVolume()
	{
		// Only volumes above 3000 reach the callback; quieter samples are dropped.
		float volume = microPhone.getVolume();
		// 当大于阈值时
		if (volume > 3000)
		{
			// 回调
			if (callback != null)
				callback.onVolume(volume);
		}
		try
		{
			// Pauses about 35 ms per sample; an interrupt is logged and ends the loop.
			Thread.sleep(35);
		} catch (Exception e)
		{
			e.printStackTrace();
			running = false;
		}
	}

	@Override
	public void run()
	{
		// The lock is held for the whole loop, so stopping the microphone happens inside the same
		// section.
		synchronized (lock)
		{
			while (running)
			{
				sampleVolume();
			}
			// 停止
			microPhone.stop();
		}
	}

	/**
	 * 回调接口
	 */
	public interface IMicCallback
	{
		void onVolume(float volume);
	}
}
