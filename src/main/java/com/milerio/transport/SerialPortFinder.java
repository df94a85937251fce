package com.milerio.transport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the serial device nodes of this machine: for each tty driver of type serial in
 * /proc/tty/drivers, the nodes under /dev whose names start with the driver's device path.
 */
public class SerialPortFinder
{
	public String[] getAllDevicesPath()
	{
		List<String> paths = new ArrayList<String>();
		File[] nodes = new File("/dev").listFiles();
		try
		{
			BufferedReader r = new BufferedReader(new FileReader("/proc/tty/drivers"));
			String line;
			while ((line = r.readLine()) != null)
			{
				String[] w = line.trim().split(" +");
				if (w.length < 5 || !w[w.length - 1].equals("serial") || nodes == null)
					continue;
				for (File node : nodes)
					if (node.getAbsolutePath().startsWith(w[1]) && !paths.contains(node.getAbsolutePath()))
						paths.add(node.getAbsolutePath());
			}
			r.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return paths.toArray(new String[0]);
	}
}
