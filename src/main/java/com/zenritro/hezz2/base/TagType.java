/*
 * Lists the map marker layers, pairing each with a view id, a 32-character code and a Chinese
 * label. getById maps a code back to its constant, and names() builds a label array indexed like
 * values().
 */
package com.zenritro.hezz2.base;

import com.zenritro.hezz2.R;

/**
 * 地图标记图层分类
 *
 */
public enum TagType {

	/**
	 * PublicityCard carries 0 instead of a view id.
	 */
	Pollution(R.id.id_tag_pollution, "10000000000000000000000000000000",
			"污染源"), Livestock(R.id.id_tag_villagesewage,
					"10040000000000000000000000000000", "畜禽养殖"), Outfall(
							R.id.id_tag_outfall, "20020000000000000000000000000000", "排放水口"), Video(
									R.id.id_tag_video, "30030000000000000000000000000000",
									"监控摄像头"), Section(R.id.id_tag_section,
											"30040000000000000000000000000000", "监测断面"), Dam(
													R.id.id_tag_dam, "40020000000000000000000000000000",
													"水闸"), ReachPunish(R.id.id_tag_reachpunish,
															"60080000000000000000000000000000", "河道整治"), PublicityCard(
																	0, "70010000000000000000000000000000",
																	"河道公示牌"), SewagePlant(R.id.id_tag_sewageplant,
																			"80010000000000000000000000000000", "污水处理厂"), VillageSewage(
																					R.id.id_tag_villagesewage,
																					"80020000000000000000000000000000", "农村污水处理设施");

	private TagType(int resId, String id, String name) {
		this.resId = resId;
		this.id = id;
		this.name = name;
	}

	/**
	 * 资源id
	 */
	private int resId;
	/**
	 * 按np的tag赋值id编码规则
	 */
	private String id;
	/**
	 * 名称
	 */
	private String name;

	/**
	 * The array is as long as values(), but only the slot whose code equals the literal below gets
	 * a label, which is PublicityCard's; every other slot stays null.
	 */
	public static String[] names() {
		String names[] = new String[TagType.values().length];
		for (int i = 0; i < TagType.values().length; i++) {
			if("70010000000000000000000000000000".equals(TagType.values()[i].getId())){
				names[i] = TagType.values()[i].getName();
			}
		}
		return names;
	}

	/**
	 * Scans constants in declaration order and returns the first whose code equals id, or null
	 * when none does, including for a null id.
	 */
	public static TagType getById(String id) {
		for (TagType type : TagType.values()) {
			if (type.id.equals(id)) {
				return type;
			}
		}
		return null;
	}

	public int getResId() {
		return resId;
	}

	public String getId() {
		return id;
	}

	/**
	 * Changes the code on the shared enum constant, so later getById and names() calls compare
	 * against the new value.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
