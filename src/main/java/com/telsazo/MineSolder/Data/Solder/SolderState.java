package com.telsazo.MineSolder.Data.Solder;

/**
 * 战斗状态: 禁止攻击, 被动攻击, 主动攻击, 自动攻击
 */
public enum SolderState {
	friendly, PassiveAttack, ActiveAttack, auto
}
