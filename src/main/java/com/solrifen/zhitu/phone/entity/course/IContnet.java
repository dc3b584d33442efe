/*
 * Lets the Show classes share one list, each telling its kind through getType.
 */
package com.solrifen.zhitu.phone.entity.course;

public interface IContnet {
    int TYPE_CHAPTER = 0;
	int TYPE_LECTURE = 1;
	int TYPE_TEST = 2;
	int TYPE_SECTION = 3;
	
	int getType();
}
