/*
 * Holds the byte constants of a serial command protocol for a medical bed: frame start and end
 * markers, one-byte function codes for bed movements, locks and the bed light, function codes and
 * data lengths for two bed types, and tables of bed state codes. There are no methods or instance
 * state; callers read these values when they build or read frames.
 */
package com.wf.global;

/*用于控制医疗床的相关指令*/
public class MedicalBedCode {
	
	/**
	 * The cast is needed because 0xAB is above 127 and does not fit a signed byte without it; the
	 * stored value is -85.
	 */
	public static final byte CODE_START_FRAMNE=(byte)0xAB;//命令开始帧头
	public static final byte CODE_END_FRAMNE=0x7E;//命令结束帧头
	//医疗床主要功能定义
	public static final byte CODE_RELEASE_CHECK=0x00;//整床释放检测
	public static final byte CODE_STOP=0x01;//立即停止所有联动动作
	public static final byte CODE_CPR=0x02;//心肺复苏
	public static final byte CODE_REPAST=0x03;//用餐
	public static final byte CODE_HEART=0x04;//心电
	public static final byte CODE_TIMING_TURN_ONE=0x05;//定时体位翻身1
	public static final byte CODE_TIMING_TURN_TWO=0x06;//定时体位翻身2
	public static final byte CODE_TURN_LEFT=0x07;//背部电动翻身-左
	public static final byte CODE_TURN_RIGHT=0x08;//背部电动翻身-右
	public static final byte CODE_FORWARD=0x09;//整床前挪
	public static final byte CODE_BACKWARD=0x0A;//整床后挪
	public static final byte CODE_OVERALL_RISE=0x0B;//整床升起
	public static final byte CODE_OVERALL_DECLINE=0x0C;//整床降下
	public static final byte CODE_LEG_AND_BACK_RISE=0x0D;//腿背联动升起
	public static final byte CODE_LEG_AND_BACK_DECLINE=0x0E;//腿背联动降下
	public static final byte CODE_LEG_RISE=0x0F;//腿部升起
	public static final byte CODE_LEG_DECLINE=0x10;//腿部降下
	public static final byte CODE_BACK_RISE=0x11;//背部升起
	public static final byte CODE_BACK_DECLINE=0x12;//背部降下
	public static final byte CODE_PARAMS_SETTING=0x13;//翻身参数设置
	public static final byte CODE_TIMING_TURN_LOCK=0x14;//定时翻身锁定 
	public static final byte CODE_LEAN_LOCK=0x15;//背部倾角锁定 
	public static final byte CODE_FUNCTION_KEY_LOCK=0x17;//功能键锁定 
	public static final byte CODE_BED_LIGHT=0x18;//床灯控制 
	/**
	 * 0x16 fills the gap between 0x15 and 0x17, so the function codes above use each value from
	 * 0x00 to 0x18 exactly once.
	 */
	public static final byte CODE_TURN_LOCK=0x16;//搬运锁定
	//楼车床定义
	public static final byte FUNCTION_SPEC_CODE=(byte)0xEF;//功能码 
	/**
	 * 0xF3, 0xF5 and 0xF9 each appear twice, so a search by value finds only the first index of
	 * each.
	 */
	public static final byte[] BEN_SPEC_STATE_CODE={(byte)0xF3,(byte)0xF5,(byte)0xF9,0x02,0x12,0x32,0x72,
		(byte)0xF2,(byte)0xF3,(byte)0xF5,(byte)0xF9};//床状态代码
	
    //普通床定义开始帧头
	public static final byte FUNCTION_CODE=(byte)0xBE;//功能码 
	public static final byte DATA_LEN_ONE=(byte)0x01;//数据长度
	public static final byte DATA_LEN_TWO=(byte)0x02;//数据长度
	//床状态代码
	public static final byte[] BED_STATE_CODE={(byte)0xBF,(byte)0xC0,(byte)0xC1,(byte)0xC2,
		(byte)0xC3,(byte)0xC4,(byte)0xC5,(byte)0xC6,(byte)0xC7,(byte)0xC8,(byte)0xC9,
		(byte)0xCA,(byte)0xCB,(byte)0xCC,(byte)0xCD,(byte)0xCE,(byte)0xCF,(byte)0xD0,
		(byte)0xD1,(byte)0xD2,(byte)0xD3,(byte)0xD4};
	//获取床状态
	public static final byte CODE_REQ_AUTO_TURN_INFO=0x00;//请求当前定时翻身参数信息
}
