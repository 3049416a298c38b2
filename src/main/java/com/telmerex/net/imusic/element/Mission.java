/*
 * Plain record of one task: type id, type, name and remark as strings, with integer state and
 * score.
 */
package com.telmerex.net.imusic.element;

public class Mission {
	 /**
	  * 任务类型id
	  */
	 public String taskTypeId;
	 /**
	  * 任务类型
	  */
	 public String taskType;
	 /**
	  * 任务状态
	  */
	 public int taskState ;
	 /**
	  * 任务名称
	  */
	 public String taskName ;
	 /**
	  * 任务积分
	  */
	 public int score ;
	 public String taskRemark ;
}
