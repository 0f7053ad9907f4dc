/*
 * Holds six integer point allocations, one per stat, each starting at zero, and converts them to
 * and from a Gson JsonObject whose keys equal the field names. Points are added in bulk through
 * addAllot, totalled by getAllAllot, and checked by isPositive and isLessThan. All state lives in
 * the six int fields, and equals, hashCode and toString compare, hash and print all six.
 */
package com.telsazo.MineSolder.Data.Solder;

import com.google.gson.JsonObject;

import java.beans.ConstructorProperties;
import java.io.Serializable;

/**
 * 用于记录鼓励师的配点状态
 */
public class SolderAllot implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds as long as this value is
     * kept.
     */
    private static final long serialVersionUID = 3157799918757625920L;
    /**
     * The six counters have no bounds check here; setters, addAllot and the JSON constructor can
     * make any of them negative, which is why isPositive exists.
     */
    int physicalAttack = 0;

    int magicAttack = 0;

    int health = 0;

    int magic = 0;

    int physicalDefense = 0;

    int magicDefense = 0;

    public SolderAllot(){}

    /**
     * Reads exactly the six keys that toJson writes, so toJson output round-trips through here; a
     * missing key makes job.get return null and the call fail, and a non-numeric value makes
     * getAsInt throw.
     */
    public SolderAllot(JsonObject job){
        this.physicalAttack = job.get("physicalAttack").getAsInt();
        this.magicAttack = job.get("magicAttack").getAsInt();
        this.health = job.get("health").getAsInt();
        this.magic = job.get("magic").getAsInt();
        this.physicalDefense = job.get("physicalDefense").getAsInt();
        this.magicDefense = job.get("magicDefense").getAsInt();
    }

    /**
     * Builds a new object on each call with the same six keys the JsonObject constructor expects.
     */
    public JsonObject toJson(){
        JsonObject job = new JsonObject();
        job.addProperty("physicalAttack",physicalAttack);
        job.addProperty("magicAttack",magicAttack);
        job.addProperty("health",health);
        job.addProperty("magic",magic);
        job.addProperty("physicalDefense",physicalDefense);
        job.addProperty("magicDefense",magicDefense);
        return job;
    }

    /**
     * Plain int sum of all six counters, for example 1+0+2+0+0+3 = 6; a very large total wraps
     * around instead of failing.
     */
    public int getAllAllot(){
        return physicalAttack + magicAttack + health + magic + physicalDefense + magicDefense;
    }

    /**
     * The array is read by position: 0 physicalAttack, 1 magicAttack, 2 health, 3 magic, 4
     * physicalDefense, 5 magicDefense. It must hold at least six entries or an index exception is
     * thrown, and entries past index 5 are ignored. Negative entries subtract, so {1,0,-2,0,0,0}
     * raises physicalAttack by 1 and lowers health by 2.
     */
    public void addAllot(int[] allot){
        this.physicalAttack = physicalAttack + allot[0];
        this.magicAttack = magicAttack + allot[1];
        this.health = health + allot[2];
        this.magic = magic + allot[3];
        this.physicalDefense = physicalDefense + allot[4];
        this.magicDefense = magicDefense + allot[5];
    }

    /**
     * Returns false only when every one of the six fields is at least the matching field of
     * allot2, and true as soon as any one is smaller. Example: health 5 against 6 with all else
     * equal gives true; two equal allots give false.
     */
    public boolean isLessThan(SolderAllot allot2) {
        if(health >= allot2.getHealth() && magic >= allot2.getMagic() && physicalAttack >= allot2.getPhysicalAttack()
        && physicalDefense >= allot2.getPhysicalDefense() && magicAttack >= allot2.getMagicAttack()
        && magicDefense >= allot2.getMagicDefense()){
            return false;
        }
        return true;
    }

    /**
     * Zero counts as valid, so a freshly built allot with all fields at 0 returns true; one
     * negative field is enough to return false.
     */
    public boolean isPositive(){
        if(health >= 0 && magic >= 0 && physicalAttack >= 0
                && physicalDefense >= 0 && magicAttack >= 0
                && magicDefense >= 0){
            return true;
        }
        return false;
    }

    /**
     * Names the constructor parameters so tools that read java.beans constructor properties can
     * map the six properties to this constructor.
     */
    @ConstructorProperties({"physicalAttack", "magicAttack", "health", "magic", "physicalDefense", "magicDefense"})
    public SolderAllot(int physicalAttack, int magicAttack, int health, int magic, int physicalDefense, int magicDefense) {
        this.physicalAttack = physicalAttack;
        this.magicAttack = magicAttack;
        this.health = health;
        this.magic = magic;
        this.physicalDefense = physicalDefense;
        this.magicDefense = magicDefense;
    }

    public int getPhysicalAttack() {
        return this.physicalAttack;
    }

    public int getMagicAttack() {
        return this.magicAttack;
    }

    public int getHealth() {
        return this.health;
    }

    public int getMagic() {
        return this.magic;
    }

    public int getPhysicalDefense() {
        return this.physicalDefense;
    }

    public int getMagicDefense() {
        return this.magicDefense;
    }

    public void setPhysicalAttack(int physicalAttack) {
        this.physicalAttack = physicalAttack;
    }

    public void setMagicAttack(int magicAttack) {
        this.magicAttack = magicAttack;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public void setPhysicalDefense(int physicalDefense) {
        this.physicalDefense = physicalDefense;
    }

    public void setMagicDefense(int magicDefense) {
        this.magicDefense = magicDefense;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SolderAllot)) return false;
        final SolderAllot other = (SolderAllot) o;
        // Both sides must accept each other through canEqual, so a subclass that overrides
        // canEqual is never equal to a plain SolderAllot, keeping equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.getPhysicalAttack() != other.getPhysicalAttack()) return false;
        if (this.getMagicAttack() != other.getMagicAttack()) return false;
        if (this.getHealth() != other.getHealth()) return false;
        if (this.getMagic() != other.getMagic()) return false;
        if (this.getPhysicalDefense() != other.getPhysicalDefense()) return false;
        if (this.getMagicDefense() != other.getMagicDefense()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SolderAllot;
    }

    /**
     * Folds the fields in the same order equals checks them, multiplying by 59 each step; int
     * overflow wraps silently, which only changes the hash value.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getPhysicalAttack();
        result = result * PRIME + this.getMagicAttack();
        result = result * PRIME + this.getHealth();
        result = result * PRIME + this.getMagic();
        result = result * PRIME + this.getPhysicalDefense();
        result = result * PRIME + this.getMagicDefense();
        return result;
    }

    public String toString() {
        return "SolderAllot(physicalAttack=" + this.getPhysicalAttack() + ", magicAttack=" + this.getMagicAttack() + ", health=" + this.getHealth() + ", magic=" + this.getMagic() + ", physicalDefense=" + this.getPhysicalDefense() + ", magicDefense=" + this.getMagicDefense() + ")";
    }
}
