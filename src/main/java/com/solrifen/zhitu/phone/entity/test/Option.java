/*
 * Holds one answer option of a quiz question, used in several shapes: plain text with a
 * correctness flag, sort items with an order, and matching pairs with content and image on sides A
 * and B. Each constructor fills only its own fields.
 */
package com.solrifen.zhitu.phone.entity.test;

import android.text.Html;

/**
 * 答案选项实体
 *
 */
public class Option {
    public int idx;//非属性
    public int order;
    public String content;
    public String isAnswer;
    public String imgUrlA;
    public String contentA;
    public String imgUrlB;
    public String contentB;

    public String optionId;
    public String userChooseFlag;//学生答案 提交答案时 Y：true；N: faslse
    public String time;

    public boolean isCorret;

    public Option(int idx) {
        this.idx = idx;
    }

    public Option(String content, boolean isCorret) {
        this.content = content;
        this.isCorret = isCorret;
    }

    public Option(int idx, String content, int order) {
        this.idx = idx;
        this.content = content;
        this.order = order;
    }

    public Option(String contentA, String imgUrlA) {
        this.contentA = contentA;
        this.imgUrlA = imgUrlA;
    }

    public Option(String contentA, String imgUrlA, String contentB, String imgUrlB) {
        this.contentA = contentA;
        this.imgUrlA = imgUrlA;
        this.contentB = contentB;
        this.imgUrlB = imgUrlB;
    }

    @Override
    public String toString() {
        // Turns the zero-based idx into a letter: idx 0 gives 'A', and idx 2 gives 'C'.
        char alpha = (char) (idx + 65);
        if (order > 0)// 排序题
            return alpha + "." + Html.fromHtml(content).toString();
        // When order is 0 or below, the letter is followed by Object's default class-and-hash
        // string rather than the content.
        return alpha + "." + super.toString();
    }

    public String toPrintSort() {
        return "content= " + content + ", order= " + order + "; ";
    }

	public String toPrint() {
		return "contentA= " + contentA + ", contentB= " + contentB
				+ "; ";
	}
}
