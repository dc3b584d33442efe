/*
 * Holds a province with its list of schools; schools starts as an empty list.
 */
package com.solrifen.zhitu.phone.entity.school;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份。
 * note：
 * 定义了泛型列表，在解析时，需要手动设置列表对象
 *
 */
public class Province {
    public String provinceCode;
    public String provinceName;

    public List<School> schools = new ArrayList<School>();

}
