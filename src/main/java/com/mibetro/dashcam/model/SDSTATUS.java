package com.mibetro.dashcam.model;

/**
 * Constant order fixes each ordinal, so inserting or reordering shifts ordinal() and values()
 * positions for every later constant.
 */
public enum  SDSTATUS {
    NONO,           //没有SD卡
    ERROR,          //SD卡出错
    READONLY,       //SD卡只读
    OK,             //SD卡正常
    LOWCLASS,       //SD卡格式建议标准的格式为2.0
    CHECKING,       //SD卡检测中
    LOWCAP,         //剩余容量不足，需要先处理文件
    AGED,           //SD卡老化,需更换SD卡
    LOWSPD,         //SD卡写入过慢
    BREAKEN,        //SD卡已损坏
    UNUSE,          //SD卡未使用过
    UNKNOW ,        //SD卡正在复制，未断电
    ILLEGALFILE,      //SD卡有非法文件
    USE_LONG_TIME      //SD卡使用很久了，需格式化
}
