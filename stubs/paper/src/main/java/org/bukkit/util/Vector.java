// Stand-in for the Bukkit API's org.bukkit.util.Vector: add changes this vector and returns it.
package org.bukkit.util;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    @Override
    public Vector clone() { return new Vector(x, y, z); }
}
