// Stand-in for the Bukkit API's org.bukkit.Particle: the one particle the plugin spawns.
package org.bukkit;

public enum Particle { ITEM }
