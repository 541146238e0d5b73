package com.talrevia.launcher.lib.commons;

/**
 * 抽象基底クラス。
 * 
 */
public abstract class BaseLauncherComponent {
}
