/*
 * Records how often a delivery time range was used and supplies an ordering by that count.
 */
package com.evralin.bean;

import java.io.Serializable;
import java.util.Comparator;

public class OftenUsedSendTime implements Serializable
{
	private static final long serialVersionUID = 344477293296121467L;
	public String sendTimeRange;
	public int usedCount = 0;
	
	public OftenUsedSendTime()
	{
	}
	
	public OftenUsedSendTime(String sendTimeRange, int usedCount)
	{
		this.sendTimeRange = sendTimeRange;
		this.usedCount = usedCount;
	}
	
	static public Comparator<OftenUsedSendTime> getComparator()
	{
		return new Comparator<OftenUsedSendTime>()
		{
			public int compare(OftenUsedSendTime object1, OftenUsedSendTime object2)
			{
				// Orders by usedCount, smallest first, using explicit comparisons rather than
				// subtraction, which avoids overflow; counts 5 and 2 give 1, so the range used
				// twice sorts first.
				return object1.usedCount > object2.usedCount ? 1 : (object1.usedCount < object2.usedCount ? -1 : 0 );
			}
		};
	}
}
