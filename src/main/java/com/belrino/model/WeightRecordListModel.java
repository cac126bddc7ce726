/*
 * Keeps weight records in a list together with reminder fields for alarm time, code and start, as
 * a lazily created static instance behind a private constructor. Records are looked up, updated
 * and removed by their time value, which serves as the id. Several getters read index 0 as the
 * last record and the final index as the first, so callers rely on the list being kept in that
 * order, e.g. through sortWeightRecords. cancelReminderAlarms zeroes all three alarm fields
 * together.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WeightRecordListModel extends SerializedObject
{
	private static final long serialVersionUID = -1159272335875022974L;

	List<WeightRecordModel> weightRecords = new ArrayList<WeightRecordModel>();

	private static WeightRecordListModel mInstance;
	
	long alarmTime;
	
	int alarmCode;
	
	long alarmStart;
	
	private WeightRecordListModel()
	{
	}

	public static WeightRecordListModel getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new WeightRecordListModel();
		}
		return mInstance;
	}

	/**
	 * Returns [max, min], e.g. weights 70.5, 68 and 72 give [72.0, 68.0]; an empty list returns
	 * the starting values, about -2.147E9 and 2.147E9.
	 */
	public List<Float> getMaxAndMinWeight()
	{
		float max = Integer.MIN_VALUE;
		float min = Integer.MAX_VALUE;

		List<Float> list = new ArrayList<Float>();

		Iterator<WeightRecordModel> iterator = weightRecords.iterator();
		while (iterator.hasNext())
		{
			WeightRecordModel wrm = iterator.next();

			if (wrm.getWeight() > max)
			{
				max = wrm.getWeight();
			}

			if (wrm.getWeight() < min)
			{
				min = wrm.getWeight();
			}
		}

		list.add(max);
		list.add(min);

		return list;
	}
	
	/**
	 * Same scan over the given list, so it can be used on a subset such as one from getRecords.
	 */
	public List<Float> getMaxAndMinWeight(List<WeightRecordModel> listModel)
	{
		float max = Integer.MIN_VALUE;
		float min = Integer.MAX_VALUE;

		List<Float> list = new ArrayList<Float>();

		Iterator<WeightRecordModel> iterator = listModel.iterator();
		while (iterator.hasNext())
		{
			WeightRecordModel wrm = iterator.next();

			if (wrm.getWeight() > max)
			{
				max = wrm.getWeight();
			}

			if (wrm.getWeight() < min)
			{
				min = wrm.getWeight();
			}
		}

		list.add(max);
		list.add(min);

		return list;
	}

	public void addWeightRecord(WeightRecordModel wrm)
	{
		weightRecords.add(wrm);
	}

	public List<WeightRecordModel> getWeightRecords()
	{
		return weightRecords;
	}
	
	public boolean hasRecords()
	{
		if(this.weightRecords!=null)
		{
			if(this.weightRecords.size()>0)
			{
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Returns the first record whose time equals the id, or null.
	 */
	public WeightRecordModel getWeightRecord(long id)
	{
		for(WeightRecordModel wrm: weightRecords)
		{
			if(wrm.getTime().longValue()==id)
			{
				return wrm;
			}
		}
		return null;
	}
	
	/**
	 * Returns index 0, which this class treats as the latest record, or null when empty.
	 */
	public WeightRecordModel getLastWeight()
	{
		if(hasRecords())
		{
			// first in the list
			return weightRecords.get(0);
		}
		return null;
	}
	
	public WeightRecordModel getFirstWeight()
	{
		if(hasRecords())
		{
			int size=weightRecords.size();
			return weightRecords.get(size-1);
		}
		return null;
	}
	
	/**
	 * Removes only the first record with a matching time.
	 */
	public void deleteRecord(long id)
	{
		for(int i=0;i<weightRecords.size();i++)
		{
			WeightRecordModel item=weightRecords.get(i);
			if(item.time.longValue()==id)
			{
				weightRecords.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Copies time, weight and notes into the matching record, so a new time also changes the id it
	 * is found by.
	 */
	public boolean updateRecord(WeightRecordModel newModel,long id)
	{
		Iterator<WeightRecordModel> iterator=weightRecords.iterator();
		while(iterator.hasNext())
		{
			WeightRecordModel oldModel=iterator.next();
			if(oldModel.getTime().longValue()==id)
			{
				oldModel.setTime(newModel.getTime());
				oldModel.setWeight(newModel.getWeight());
				oldModel.setNotes(newModel.getNotes());
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Needs a non-empty list; ArrayList.get throws IndexOutOfBoundsException on an empty one.
	 */
	public WeightRecordModel getLastWeightRecord()
	{
		return weightRecords.get(0);
	}
	
	public WeightRecordModel getFirstWeightRecord()
	{
		return weightRecords.get((weightRecords.size()-1));
	}
	
	/**
	 * Both bounds are inclusive; returns a new list, empty when nothing matches.
	 */
	public List<WeightRecordModel> getRecords(long from,long to)
	{
		List<WeightRecordModel> listRecords=new ArrayList<WeightRecordModel>();
		if(this.weightRecords!=null && this.weightRecords.size()>0)
		{
			Iterator<WeightRecordModel> iterator=this.weightRecords.iterator();
			while(iterator.hasNext())
			{
				WeightRecordModel model=iterator.next();
				if(model.time<=to && model.time>=from)
				{
					listRecords.add(model);
				}
			}	
		}
		return listRecords;
	}
	
	public long getAlarmTime()
	{
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime)
	{
		this.alarmTime = alarmTime;
	}

	/**
	 * Zero means no alarm; any other value counts as active.
	 */
	public boolean hasAlarmActive()
	{
		if (alarmTime == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public int getAlarmCode()
	{
		return alarmCode;
	}

	public void setAlarmCode(int alarmCode)
	{
		this.alarmCode = alarmCode;
	}
	
	public long getAlarmStart()
	{
		return this.alarmStart;
	}
	
	public void setAlarmStart(long alarmStart)
	{
		this.alarmStart=alarmStart;
	}

	public void cancelReminderAlarms()
	{
		alarmCode = 0;
		alarmTime = 0;
		alarmStart=0;
	}

	public WeightRecordModel getLastRecord()
	{
		if(hasRecords())
		{
			return weightRecords.get(0);
		}
		return null;
	}
	
	public void sortWeightRecords()
	{
		Collections.sort(this.weightRecords);
	}
	
	public static void reset()
	{
		mInstance = null;
	}

}
