package cn.com.zennerio.domian;

import java.io.Serializable;

/**
 * One app type of the market's lists; AppConfig keeps them grouped per list. No caller reads a
 * member of it yet.
 */
public class AppType implements Serializable{
}
