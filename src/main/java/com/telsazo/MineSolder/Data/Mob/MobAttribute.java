/*
 * Seven int caps for one template; Lombok generates the accessors and the all-fields constructor.
 */
package com.telsazo.MineSolder.Data.Mob;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 英灵模板的资质上限
 */
@Data
@AllArgsConstructor
public class MobAttribute {

	int physicalAttack;
	int magicAttack;
	int health;
	int magic;
	int physicalDefense;
	int magicDefense;
	int growthValue;

}
