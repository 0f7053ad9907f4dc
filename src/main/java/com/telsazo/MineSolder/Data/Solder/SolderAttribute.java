/*
 * Stores seven stats, each as an integer base value copied from a MobData's attribute paired with
 * a float point drawn through getRandomPoint. Points are capped at 1, and for an excellent
 * individual any draw below 0.3 is raised to 0.3. The index accessors address the seven stats by
 * the numbers 0 to 6 in one fixed order, which is not the order SolderAllot.addAllot uses. toJson
 * writes every value under a key equal to its field name, and equals, hashCode and toString cover
 * all fourteen fields.
 */
package com.telsazo.MineSolder.Data.Solder;

import com.google.gson.JsonObject;
import com.telsazo.MineSolder.Data.Mob.MobData;
import com.telsazo.MineSolder.SolderPlugin;

import java.beans.ConstructorProperties;
import java.io.Serializable;

/**
 * 鼓励师属性，记录其六维及成长值
 */
public class SolderAttribute implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds as long as this value is
     * kept.
     */
    private static final long serialVersionUID = 4771813553164436901L;
    /**
     * Each int base value is paired with the float point declared right after it; the index
     * methods below keep that pairing by returning the base and the point for the same number.
     */
    int physicalAttack;

    float physicalAttackPoint;

    int magicAttack;

    float magicAttackPoint;

    int health;

    float healthPoint;

    int magic;

    float magicPoint;

    int physicalDefense;

    float physicalDefensePoint;

    int magicDefense;

    float magicDefensePoint;

    int growthValue;

    float growthValuePoint;

    /**
     * Reads mob.getAttribute() seven times and copies each base value unchanged, then makes seven
     * separate draws in field order, all with the same isExcellent flag. The points are therefore
     * independent of each other and of the copied bases.
     */
    public SolderAttribute(MobData mob,boolean isExcellent){
        this.physicalAttack = mob.getAttribute().getPhysicalAttack();
        this.magicAttack = mob.getAttribute().getMagicAttack();
        this.health = mob.getAttribute().getHealth();
        this.magic = mob.getAttribute().getMagic();
        this.physicalDefense = mob.getAttribute().getPhysicalDefense();
        this.magicDefense = mob.getAttribute().getMagicDefense();
        this.growthValue = mob.getAttribute().getGrowthValue();

        this.physicalAttackPoint = getRandomPoint(isExcellent);
        this.magicAttackPoint = getRandomPoint(isExcellent);
        this.healthPoint = getRandomPoint(isExcellent);
        this.magicPoint = getRandomPoint(isExcellent);
        this.physicalDefensePoint = getRandomPoint(isExcellent);
        this.magicDefensePoint = getRandomPoint(isExcellent);
        this.growthValuePoint = getRandomPoint(isExcellent);
    }

    /**
     * Writes the seven base values as ints and the seven points as floats, fourteen keys in all,
     * interleaved the same way the fields are declared.
     */
    public JsonObject toJson(){
        JsonObject job = new JsonObject();
        job.addProperty("physicalAttack",physicalAttack);
        job.addProperty("physicalAttackPoint",physicalAttackPoint);
        job.addProperty("magicAttack",magicAttack);
        job.addProperty("magicAttackPoint",magicAttackPoint);
        job.addProperty("health",health);
        job.addProperty("healthPoint",healthPoint);
        job.addProperty("magic",magic);
        job.addProperty("magicPoint",magicPoint);
        job.addProperty("physicalDefense",physicalDefense);
        job.addProperty("physicalDefensePoint",physicalDefensePoint);
        job.addProperty("magicDefense",magicDefense);
        job.addProperty("magicDefensePoint",magicDefensePoint);
        job.addProperty("growthValue",growthValue);
        job.addProperty("growthValuePoint",growthValuePoint);
        return job;
    }

    /**
     * Adds a small offset to the raw draw, raises the result to 0.3 for excellent individuals,
     * then caps it at 1. The floor is applied before the cap and 0.3 is below 1, so the excellent
     * floor always survives. Traces: an excellent draw of 0.2 becomes 0.201 and is raised to 0.3;
     * a non-excellent draw of 0.2 stays at 0.201; a draw of 0.9995 becomes 1.0005 and returns
     * exactly 1.
     */
    private float getRandomPoint(boolean isExcellent){
        float offset = 0.001F;
        float point = SolderPlugin.rd.nextFloat() + offset;
        //稀有个体至少为0.3
        if(isExcellent && point < 0.3F){
            point = 0.3F;
        }
        // The cap is needed because adding the offset can push a draw close to 1 above 1.
        if(point > 1){
            return 1F;
        }
        return point;
    }

    /**
     * Index map: 0 health, 1 magic, 2 physicalAttack, 3 magicAttack, 4 physicalDefense, 5
     * magicDefense, 6 growthValue. This index order is not the array order of
     * SolderAllot.addAllot, where 0 is physicalAttack and 2 is health, so one index should not be
     * carried between the two classes unchanged.
     */
    public int getIndexAttributeMax(int index){
        switch (index){
            case 0: return health;
            case 1: return magic;
            case 2: return physicalAttack;
            case 3: return magicAttack;
            case 4: return physicalDefense;
            case 5: return magicDefense;
            case 6: return growthValue;
        }
        // Any index outside 0 to 6, negative numbers included, falls through to the health base
        // value instead of throwing.
        return health;
    }

    /**
     * Uses the same index map as getIndexAttributeMax, so a given index names the same stat in
     * both methods; indices outside 0 to 6 return healthPoint.
     */
    public float getIndexAttributePoint(int index){
        switch (index){
            case 0: return healthPoint;
            case 1: return magicPoint;
            case 2: return physicalAttackPoint;
            case 3: return magicAttackPoint;
            case 4: return physicalDefensePoint;
            case 5: return magicDefensePoint;
            case 6: return growthValuePoint;
        }
        return healthPoint;
    }

    /**
     * Same index map as the getters, but an index outside 0 to 6 changes nothing and raises no
     * error. The value is stored as given, without the 0.3 floor or the cap of 1 that
     * getRandomPoint applies.
     */
    public void setIndexAttributePoint(int index,float point){
        switch (index){
            case 0: healthPoint = point; break;
            case 1: magicPoint = point; break;
            case 2: physicalAttackPoint = point; break;
            case 3: magicAttackPoint = point; break;
            case 4: physicalDefensePoint = point; break;
            case 5: magicDefensePoint = point; break;
            case 6: growthValuePoint = point; break;
        }
    }


    /**
     * Names all fourteen constructor parameters in field order so tools that read java.beans
     * constructor properties can map them; each argument is stored as is, with no check on point
     * ranges.
     */
    @ConstructorProperties({"physicalAttack", "physicalAttackPoint", "magicAttack", "magicAttackPoint", "health", "healthPoint", "magic", "magicPoint", "physicalDefense", "physicalDefensePoint", "magicDefense", "magicDefensePoint", "growthValue", "growthValuePoint"})
    public SolderAttribute(int physicalAttack, float physicalAttackPoint, int magicAttack, float magicAttackPoint, int health, float healthPoint, int magic, float magicPoint, int physicalDefense, float physicalDefensePoint, int magicDefense, float magicDefensePoint, int growthValue, float growthValuePoint) {
        this.physicalAttack = physicalAttack;
        this.physicalAttackPoint = physicalAttackPoint;
        this.magicAttack = magicAttack;
        this.magicAttackPoint = magicAttackPoint;
        this.health = health;
        this.healthPoint = healthPoint;
        this.magic = magic;
        this.magicPoint = magicPoint;
        this.physicalDefense = physicalDefense;
        this.physicalDefensePoint = physicalDefensePoint;
        this.magicDefense = magicDefense;
        this.magicDefensePoint = magicDefensePoint;
        this.growthValue = growthValue;
        this.growthValuePoint = growthValuePoint;
    }

    public int getPhysicalAttack() {
        return this.physicalAttack;
    }

    public float getPhysicalAttackPoint() {
        return this.physicalAttackPoint;
    }

    public int getMagicAttack() {
        return this.magicAttack;
    }

    public float getMagicAttackPoint() {
        return this.magicAttackPoint;
    }

    public int getHealth() {
        return this.health;
    }

    public float getHealthPoint() {
        return this.healthPoint;
    }

    public int getMagic() {
        return this.magic;
    }

    public float getMagicPoint() {
        return this.magicPoint;
    }

    public int getPhysicalDefense() {
        return this.physicalDefense;
    }

    public float getPhysicalDefensePoint() {
        return this.physicalDefensePoint;
    }

    public int getMagicDefense() {
        return this.magicDefense;
    }

    public float getMagicDefensePoint() {
        return this.magicDefensePoint;
    }

    public int getGrowthValue() {
        return this.growthValue;
    }

    public float getGrowthValuePoint() {
        return this.growthValuePoint;
    }

    public void setPhysicalAttack(int physicalAttack) {
        this.physicalAttack = physicalAttack;
    }

    public void setPhysicalAttackPoint(float physicalAttackPoint) {
        this.physicalAttackPoint = physicalAttackPoint;
    }

    public void setMagicAttack(int magicAttack) {
        this.magicAttack = magicAttack;
    }

    public void setMagicAttackPoint(float magicAttackPoint) {
        this.magicAttackPoint = magicAttackPoint;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setHealthPoint(float healthPoint) {
        this.healthPoint = healthPoint;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public void setMagicPoint(float magicPoint) {
        this.magicPoint = magicPoint;
    }

    public void setPhysicalDefense(int physicalDefense) {
        this.physicalDefense = physicalDefense;
    }

    public void setPhysicalDefensePoint(float physicalDefensePoint) {
        this.physicalDefensePoint = physicalDefensePoint;
    }

    public void setMagicDefense(int magicDefense) {
        this.magicDefense = magicDefense;
    }

    public void setMagicDefensePoint(float magicDefensePoint) {
        this.magicDefensePoint = magicDefensePoint;
    }

    public void setGrowthValue(int growthValue) {
        this.growthValue = growthValue;
    }

    public void setGrowthValuePoint(float growthValuePoint) {
        this.growthValuePoint = growthValuePoint;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SolderAttribute)) return false;
        final SolderAttribute other = (SolderAttribute) o;
        // Both sides must accept each other through canEqual, so a subclass that overrides
        // canEqual is never equal to a plain SolderAttribute, keeping equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.getPhysicalAttack() != other.getPhysicalAttack()) return false;
        // Float.compare is used instead of != so that NaN points compare equal to themselves and
        // 0.0 differs from -0.0, which keeps equals consistent with the bit-based hashing below.
        if (Float.compare(this.getPhysicalAttackPoint(), other.getPhysicalAttackPoint()) != 0) return false;
        if (this.getMagicAttack() != other.getMagicAttack()) return false;
        if (Float.compare(this.getMagicAttackPoint(), other.getMagicAttackPoint()) != 0) return false;
        if (this.getHealth() != other.getHealth()) return false;
        if (Float.compare(this.getHealthPoint(), other.getHealthPoint()) != 0) return false;
        if (this.getMagic() != other.getMagic()) return false;
        if (Float.compare(this.getMagicPoint(), other.getMagicPoint()) != 0) return false;
        if (this.getPhysicalDefense() != other.getPhysicalDefense()) return false;
        if (Float.compare(this.getPhysicalDefensePoint(), other.getPhysicalDefensePoint()) != 0) return false;
        if (this.getMagicDefense() != other.getMagicDefense()) return false;
        if (Float.compare(this.getMagicDefensePoint(), other.getMagicDefensePoint()) != 0) return false;
        if (this.getGrowthValue() != other.getGrowthValue()) return false;
        if (Float.compare(this.getGrowthValuePoint(), other.getGrowthValuePoint()) != 0) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SolderAttribute;
    }

    /**
     * Folds the fields in the same order equals checks them, multiplying by 59 each step; int
     * overflow wraps silently, which only changes the hash value.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getPhysicalAttack();
        // floatToIntBits turns each point into an int the same way Float.compare tells floats
        // apart, so any two objects that equals accepts get the same hash.
        result = result * PRIME + Float.floatToIntBits(this.getPhysicalAttackPoint());
        result = result * PRIME + this.getMagicAttack();
        result = result * PRIME + Float.floatToIntBits(this.getMagicAttackPoint());
        result = result * PRIME + this.getHealth();
        result = result * PRIME + Float.floatToIntBits(this.getHealthPoint());
        result = result * PRIME + this.getMagic();
        result = result * PRIME + Float.floatToIntBits(this.getMagicPoint());
        result = result * PRIME + this.getPhysicalDefense();
        result = result * PRIME + Float.floatToIntBits(this.getPhysicalDefensePoint());
        result = result * PRIME + this.getMagicDefense();
        result = result * PRIME + Float.floatToIntBits(this.getMagicDefensePoint());
        result = result * PRIME + this.getGrowthValue();
        result = result * PRIME + Float.floatToIntBits(this.getGrowthValuePoint());
        return result;
    }

    public String toString() {
        return "SolderAttribute(physicalAttack=" + this.getPhysicalAttack() + ", physicalAttackPoint=" + this.getPhysicalAttackPoint() + ", magicAttack=" + this.getMagicAttack() + ", magicAttackPoint=" + this.getMagicAttackPoint() + ", health=" + this.getHealth() + ", healthPoint=" + this.getHealthPoint() + ", magic=" + this.getMagic() + ", magicPoint=" + this.getMagicPoint() + ", physicalDefense=" + this.getPhysicalDefense() + ", physicalDefensePoint=" + this.getPhysicalDefensePoint() + ", magicDefense=" + this.getMagicDefense() + ", magicDefensePoint=" + this.getMagicDefensePoint() + ", growthValue=" + this.getGrowthValue() + ", growthValuePoint=" + this.getGrowthValuePoint() + ")";
    }
}
