/*
 * Plain record of one school's details, held in public fields with no behaviour. Boxed Integer
 * fields can be null when a value is absent, unlike int.
 */
package com.dorderex.communicate.domain;

import java.math.BigDecimal;
import java.util.Date;

public class SchoolInfo {

    public Integer id;
    public String  schoolNum;
    public String  schoolName;
    public String  shortname;
    public Integer zipcode;
    public String  faxcode;
    public String  msaterPhone;
    public String  master;
    public Integer type;
    public String  citycode;
    public String  provinceCode;
    public String  areacode;
    public String  schooleAddr;
    public String  website;
    public Date    createDate;
    public String  operator;
    public Date    updateDate;
    public String  description;
    public String  telephone;
    /**
     * Coordinates are BigDecimal, so decimal digits are kept exactly rather than rounded as
     * double.
     */
    public BigDecimal lat;
    public BigDecimal lng;
    public Integer status;

}
