/*
 * Holds one quiz question with its options; radioSelected starts at -1 to mean no choice, and
 * multipleSelecteds stays null until assigned.
 */
package com.solrifen.zhitu.phone.entity.test;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试的单个小题实体
 *
 */
public class TestQuiz {
    public String quizId;
    public String quizContent;

    public int quizType;//1：单选，2：多选，3：判断，4：填空，5：简答，6：匹配，7：排序
    public int matchType; //1:tokenfield  2：多个下拉列表；
    public boolean jugdeAnswer;

    public boolean[] multipleSelecteds;
    public int radioSelected = -1;

    public boolean userCorrect = false;//客户端自己判断的，正确为true，错误为false.
    public List<Option> options = new ArrayList<Option>();


}
