/*
 * Groups lessons under a name with an int order value, starting with an empty list.
 */
package pn.EnglishEasy;

import java.util.ArrayList;
import java.util.List;

public class LessonGroup {

	 private List<Lesson> listLesson;

	  private String lessonGroupName;
	  /**
	   * Stays 0 until setOrder is called.
	   */
	  private int order;


	  public LessonGroup () {
		  super() ;
		  listLesson=new ArrayList<Lesson>();
	  }

	  /**
	   * Hands out the group's own list, so edits by the caller change the group.
	   */
	  public List<Lesson> getListLesson() {
	    return listLesson;
	  }

	  public void setListLesson(List<Lesson> listLesson) {
	    this.listLesson = listLesson;
	  }

	public String getLessonGroupName() {
		return lessonGroupName;
	}

	public void setLessonGroupName(String lessonGroupName) {
		this.lessonGroupName = lessonGroupName;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	  }
