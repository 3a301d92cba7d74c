/*
 * Drives a boss from a script table, bossAI[boss_level][atk_state], whose steps are {attack
 * method, duration in ms}. updateActor switches on the logic state. Timed states move to the next
 * step once their state time passes the step's duration; moving states move on when the boss
 * reaches a set x position. onStartSubState turns a step into an action, a logic state, velocities
 * or projectiles made by two EnemyClass instances. Player contact hurts the player while diving
 * and hurts the boss otherwise, and each hit picks a later script row. The last hit ends the level
 * and removes the boss after 2000 ms.
 */
package com.brirenix.imp;

import android.util.AttributeSet;
import android.util.Log;

import com.doodlemobile.basket.act.ActCamera;
import com.doodlemobile.basket.act.Actor;
import com.doodlemobile.basket.act.ActorClass;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MathUtil;

public class BossClass extends ActorClass {
    /**
     * Attack method codes, stored as element 0 of each script step.
     */
    public static final int BOSS_ATTACK_METHOD_STAY = 0;
    public static final int BOSS_ATTACK_METHOD_PREDIVE = 2;
    public static final int BOSS_ATTACK_METHOD_DIVE = 3;
    public static final int BOSS_ATTACK_METHOD_DIVEEND = 4;
    public static final int BOSS_ATTACK_METHOD_CAST = 5;
    public static final int BOSS_ATTACK_METHOD_CAST_TO_PLAYER = 6;
    public static final int BOSS_ATTACK_METHOD_PRENEXTDIVE = 7;
    public static final int BOSS_ATTACK_METHOD_FIRE = 10;
    public static final int BOSS_ATTACK_METHOD_MULTI_FIRE = 11;
    public static final int BOSS_ATTACK_METHOD_BOLT = 12;
    public static final int BOSS_ATTACK_METHOD_BOLT_8 = 13;
    public static final int BOSS_ATTACK_METHOD_BACK = -1;
    /**
     * Values for boss_level, the first index of bossAI.
     */
    public static final int BOSS_PARAM_LEVEL1 = 0;
    public static final int BOSS_PARAM_LEVEL2 = 1;
    public static final int BOSS_PARAM_LEVEL3 = 2;
    /**
     * Logic states handled by updateActor.
     */
    public static final int BOSS_STATE_STAY = 2;
    public static final int BOSS_STATE_DIVING = 4;
    public static final int BOSS_STATE_BACK = 7;
    public static final int BOSS_STATE_ENTER = 1;
    public static final int BOSS_STATE_START = 0;
    public static final int BOSS_STATE_PREDIVING = 8;
    public static final int BOSS_STATE_HURTED = 6;
    public static final int BOSS_STATE_DEAD = 10;
    public static final int BOSS_STATE_CASTING = 3;
    public static final int BOSS_STATE_DIVINGEND = 5;
    /**
     * Level index 0 has one row, 1 has two and 2 has three. Element 1 is the duration for timed
     * steps. DIVE and BACK steps have no duration because they end on position; no state they lead
     * to reads element 1.
     */
    int[][][][] bossAI = new int[][][][] {
            {
                    // level 1
                    {
                            { BOSS_ATTACK_METHOD_STAY, 1000 },
                            { BOSS_ATTACK_METHOD_PREDIVE, 800 },
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_DIVEEND, 800 },
                            { BOSS_ATTACK_METHOD_BACK }
                    }
            },
            {
                    // level 2
                    {
                            { BOSS_ATTACK_METHOD_STAY, 1000 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 500 },
                            { BOSS_ATTACK_METHOD_FIRE, 1500 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 500 },
                            { BOSS_ATTACK_METHOD_FIRE, 1500 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 500 },
                            { BOSS_ATTACK_METHOD_FIRE, 1500 },
                            { BOSS_ATTACK_METHOD_STAY, 1500 },
                            { BOSS_ATTACK_METHOD_PREDIVE, 800 },
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_DIVEEND, 800 },
                            { BOSS_ATTACK_METHOD_BACK }
                    },
                    {
                            { BOSS_ATTACK_METHOD_STAY, 1000 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 500 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_STAY, 1500 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 500 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0 },
                            { BOSS_ATTACK_METHOD_FIRE, 800 },
                            { BOSS_ATTACK_METHOD_STAY, 2500 },
                            { BOSS_ATTACK_METHOD_PREDIVE, 800 },
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_DIVEEND, 800 },
                            { BOSS_ATTACK_METHOD_BACK }
                    }
            },
            {
                    {
                            {BOSS_ATTACK_METHOD_STAY, 1000},
                            {BOSS_ATTACK_METHOD_CAST, 500},
                            {BOSS_ATTACK_METHOD_MULTI_FIRE, 1500},
                            {BOSS_ATTACK_METHOD_STAY, 1500},
                            { BOSS_ATTACK_METHOD_PREDIVE, 800 },
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_DIVEEND, 800 },
                            { BOSS_ATTACK_METHOD_BACK }
                    },
                    {
                            {BOSS_ATTACK_METHOD_STAY, 1000},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 250},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_STAY, 1000},

                            {BOSS_ATTACK_METHOD_CAST, 500},
                            {BOSS_ATTACK_METHOD_MULTI_FIRE, 2000},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_STAY, 1500},
                            { BOSS_ATTACK_METHOD_PREDIVE, 800 },
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_DIVEEND, 800 },
                            { BOSS_ATTACK_METHOD_BACK }
                    },
                    {
                            {BOSS_ATTACK_METHOD_STAY, 1000},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 2000},
                            {BOSS_ATTACK_METHOD_CAST, 250},
                            {BOSS_ATTACK_METHOD_BOLT_8, 0},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 1000},
                            {BOSS_ATTACK_METHOD_CAST, 250},
                            {BOSS_ATTACK_METHOD_MULTI_FIRE, 1000},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_STAY, 1500},
                            { BOSS_ATTACK_METHOD_PREDIVE, 800 },
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_PRENEXTDIVE, 800},
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_PRENEXTDIVE, 800},
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_DIVEEND, 500},
                            { BOSS_ATTACK_METHOD_BACK },

                            {BOSS_ATTACK_METHOD_STAY, 1000},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 250},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_STAY, 1000},
                            {BOSS_ATTACK_METHOD_CAST, 500},
                            {BOSS_ATTACK_METHOD_MULTI_FIRE, 2000},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_CAST_TO_PLAYER, 0},
                            {BOSS_ATTACK_METHOD_BOLT, 200},
                            {BOSS_ATTACK_METHOD_STAY, 1500},
                            { BOSS_ATTACK_METHOD_PREDIVE, 800 },
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_PRENEXTDIVE, 800},
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_PRENEXTDIVE, 800},
                            { BOSS_ATTACK_METHOD_DIVE },
                            { BOSS_ATTACK_METHOD_DIVEEND, 500},
                            { BOSS_ATTACK_METHOD_BACK }
                    }
            }
    };
    /**
     * Factories for projectiles that the FIRE, MULTI_FIRE, BOLT and BOLT_8 steps add to the
     * physics layer.
     */
    EnemyClass fireclass;
    EnemyClass boltclass;

    public BossClass(IContext context, AttributeSet set, ImpScene scene) {
        super(context, set);
        this.scene = scene;
        fireclass = new EnemyClass(context, animation, R.id.fireball, 8, 2, scene);
        boltclass = new EnemyClass(context, animation, R.id.bolt, 8, 3, scene);
    }

    ImpScene scene;

    @Override
    public Actor createActor(int[] actorsinfo, int offset,
                             int[] zones, Object param) {
        // The clone carries boss_level, health and subhealth; atk_state, atk_substate, startY and
        // targetY start at 0.
        Actor ret = super.createActor(actorsinfo, offset, zones, ((BossParam) param).clone());
        // Starts at x 600; ENTER moves it left until x falls below 200.
        ret.setX(600, 0);
        ret.setBound(-25, 18, -28, 7);
        // PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS is cleared when a dive starts and set again
        // after any player collision.
        ret.physics_params |= Actor.PHYSICS_PARAMS_IGNORE_BLOCKED;
        ret.flag |= Actor.ACTOR_FLAG_IGNORE_CAMERA;
        // START lasts 2000 ms before startEnter.
        ret.changeLogicState(BOSS_STATE_START);
        BossParam p = (BossParam) ret.params;
        Log.d("Basket", "Boss level: " + p.boss_level);
        return ret;
    }

    static class BossParam {
        /**
         * Hits left before death; setting it through parameter index 1 also changes which script
         * row later hits select.
         */
        int health = 3;

        @Override
        protected Object clone() {
            BossParam ret = new BossParam();
            ret.boss_level = boss_level;
            ret.health = health;
            ret.subhealth = subhealth;
            return ret;
        }

        /**
         * First index into bossAI, so it must be 0, 1 or 2.
         */
        int boss_level;
        /**
         * y when the first PREDIVE began; PRENEXTDIVE puts the boss back there between dives.
         */
        int startY;
        /**
         * Player's vertical centre minus the camera's y; dives and aimed shots use it.
         */
        int targetY;
        /**
         * Full passes of the current row left before the boss hurts itself; reset to 3 on every
         * hit.
         */
        int subhealth = 3;
        int atk_state = 0;
        int atk_substate = 0;
    }

    @Override
    public void updateActor(Actor actor, long timeSpan) {
        BossParam p = (BossParam) actor.params;
        switch (actor.getLogicState()) {
            case BOSS_STATE_START:
                if (actor.getStateTime() > 2000) {
                    startEnter(actor);
                }
                break;
            case BOSS_STATE_CASTING: {
                // STAY, CASTING, PREDIVING and DIVINGEND all end the same way, when their state
                // time exceeds the current step's ms.
                int[] substate = bossAI[p.boss_level][p.atk_state][p.atk_substate];
                if (actor.getStateTime() > substate[1]) {
                    nextSubState(actor, p);
                }
                break;
            }
            case BOSS_STATE_HURTED:
                // The hurt pause lasts 500 ms, then the boss returns to x 200.
                if (actor.getStateTime() > 500) {
                    startBack(actor);
                }
                break;
            case BOSS_STATE_PREDIVING: {
                int[] substate = bossAI[p.boss_level][p.atk_state][p.atk_substate];
                if (actor.getStateTime() > substate[1]) {
                    nextSubState(actor, p);
                }
                break;
            }
            case BOSS_STATE_BACK:
                // BACK moves right until x passes 200, then snaps to 200 and continues the script.
                if (actor.getIx() > 200) {
                    actor.setX(200, 0);
                    actor.vx = 0;
                    actor.vy = 0;
                    nextSubState(actor, p);
                }
                break;
            case BOSS_STATE_DIVING:
                updateDiving(actor, p);
                break;
            case BOSS_STATE_DIVINGEND: {
                int[] substate = bossAI[p.boss_level][p.atk_state][p.atk_substate];
                if (actor.getStateTime() > substate[1]) {
                    nextSubState(actor, p);
                }
                break;
            }
            case BOSS_STATE_STAY: {
                int[] substate = bossAI[p.boss_level][p.atk_state][p.atk_substate];
                if (actor.getStateTime() > substate[1]) {
                    nextSubState(actor, p);
                }
                break;
            }
            case BOSS_STATE_ENTER:
                // ENTER ends at x 200 and starts the current step directly, so step 0 of row 0
                // runs first.
                if (actor.getIx() < 200) {
                    actor.setX(200, 0);
                    onStartSubState(actor, p);
                }
                break;
            case BOSS_STATE_DEAD:
                // After 2000 ms in DEAD the camera stops following anything and the boss is
                // removed.
                if (actor.getStateTime() > 2000) {
                    ((ActCamera)scene.getCamera()).focusActor(null);
                    actor.remove();
                }
                break;
        }
    }

    /**
     * Advances to the next step of the current row, wrapping to step 0 and spending one subhealth.
     * With subhealth 3 the row plays three times. The third wrap takes subhealth to 0, and
     * onHurt(-1) runs instead of another step.
     */
    private void nextSubState(Actor actor, BossParam p) {
        int[][] state = bossAI[p.boss_level][p.atk_state];
        if (++p.atk_substate >= state.length) {
            if (--p.subhealth <= 0) {
                onHurt(actor, -1);
                return;
            } else {
                p.atk_substate = 0;
            }
        }
        onStartSubState(actor, p);
    }

    /**
     * Starts the step at atk_substate. It runs from ENTER, from every advance, and through BACK or
     * startBack after a hurt.
     */
    private void onStartSubState(Actor actor, BossParam p) {
        int[] subState = bossAI[p.boss_level][p.atk_state][p.atk_substate];
        switch (subState[0]) {
            case BOSS_ATTACK_METHOD_STAY:
                Log.d("Basket", "Boss staying");
                actor.changeAction(R.id.staying);
                actor.changeLogicState(BOSS_STATE_STAY);
                actor.vx = 0;
                break;
            case BOSS_ATTACK_METHOD_PREDIVE:
                Log.d("Basket", "Boss pre-diving");
                actor.changeAction(R.id.diving);
                actor.changeLogicState(BOSS_STATE_PREDIVING);
                // Remembers this dive's start height for later PRENEXTDIVE steps.
                p.startY = actor.getIy();
                // For example, player y 500, camera y 400 and bounds -20..10 give 100 + (-5) = 95.
                p.targetY = scene.player.getIy() - scene.getCamera().getIy() + (scene.player.getBoundBottom() + scene.player.getBoundTop()) / 2;
                break;
            case BOSS_ATTACK_METHOD_DIVE: {
                Log.d("Basket", "Boss Diving");
                Main.soundmanager.playSound(R.raw.charge, 0.7f);
                actor.changeAction(R.id.diving);
                actor.changeLogicState(BOSS_STATE_DIVING);
                // The vertical speed is twice the remaining height. From y 0 toward target 95 this
                // gives vy 190; updateDiving stops it once the target is passed.
                actor.vx = -800;
                int dy = p.targetY - actor.getIy();
                actor.vy = dy * 2.0f;
                // PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS stays cleared for the whole dive.
                // onActorCollision restores it.
                actor.physics_params &= ~Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS;
            }
            break;
            case BOSS_ATTACK_METHOD_DIVEEND:
                Log.d("Basket", "Boss diving end");
                actor.changeAction(R.id.staying);
                actor.changeLogicState(BOSS_STATE_DIVINGEND);
                break;
            case BOSS_ATTACK_METHOD_CAST:
                Log.d("Basket", "Boss casting");
                actor.changeAction(R.id.casting);
                actor.changeLogicState(BOSS_STATE_CASTING);
                break;
            case BOSS_ATTACK_METHOD_CAST_TO_PLAYER:
                Log.d("Basket", "Boss casting to player");
                // The target is read again on every cast, so each following FIRE or BOLT aims at
                // where the player is now.
                p.targetY = scene.player.getIy() - scene.getCamera().getIy() + (scene.player.getBoundBottom() + scene.player.getBoundTop()) / 2;
                // Picks the pose from targetY. Below -100 gives top, above 100 gives bottom, and
                // 95, for example, gives centre.
                if (p.targetY < -100) {
                    actor.changeAction(R.id.casting_top);
                } else if (p.targetY > 100) {
                    actor.changeAction(R.id.casting_bottom);
                } else {
                    actor.changeAction(R.id.casting_center);
                }
                actor.changeLogicState(BOSS_STATE_CASTING);
                break;
            case BOSS_ATTACK_METHOD_PRENEXTDIVE:
                Log.d("Basket", "Boss pre- next diving");
                actor.changeAction(R.id.diving);
                actor.changeLogicState(BOSS_STATE_PREDIVING);
                // Each extra dive restarts from x 200 and the first dive's startY, aimed at a
                // fresh targetY.
                actor.setX(200, 0);
                actor.setY(p.startY, 0);
                p.targetY = scene.player.getIy() - scene.getCamera().getIy() + (scene.player.getBoundBottom() + scene.player.getBoundTop()) / 2;
                break;
            case BOSS_ATTACK_METHOD_FIRE: {
                Log.d("Basket", "Boss firing");
                // The CASTING state makes this step wait its ms, like a plain cast.
                actor.changeLogicState(BOSS_STATE_CASTING);
                Main.soundmanager.playSound(R.raw.fireball, 0.4f);
                Actor fire = fireclass.createActor(actor.getIx(), actor.getIy());
                fire.vx = -200;
                // vy is half the height gap between spawn and target. Fireballs are turned by
                // 1.25π from their velocity angle; bolts are turned by π.
                int dy = p.targetY - fire.getIy();
                fire.vy = dy * 0.5f;
                fire.a = (float) (Math.PI * 1.25 + MathUtil.atan2(fire.vy, fire.vx));
                scene.map.physics_layer.addActor(fire);
            }
            break;
            case BOSS_ATTACK_METHOD_MULTI_FIRE: {
                Log.d("Basket", "Boss casting multi fire.");
                actor.changeLogicState(BOSS_STATE_CASTING);
                Main.soundmanager.playSound(R.raw.fireball, 0.4f);
                Main.soundmanager.playSound(R.raw.fireball, 0.4f);
                // three fireballs fanned out, the middle one fastest
                for (int i = 0; i < 3; i++) {
                    Actor fire = fireclass.createActor(actor.getIx(), actor.getIy());
                    // i = 0, 1, 2 gives vx -300, -400, -300 and vy -150, 0, 150.
                    fire.vx = i == 1 ? -400 : -300;
                    fire.vy = (i - 1) * 150f;
                    fire.a = (float) (Math.PI * 1.25 + MathUtil.atan2(fire.vy, fire.vx));
                    scene.map.physics_layer.addActor(fire);
                }
            }
            break;
            case BOSS_ATTACK_METHOD_BOLT: {
                Log.d("Basket", "Boss bolting");
                Main.soundmanager.playSound(R.raw.bolt, 0.3f);
                actor.changeLogicState(BOSS_STATE_CASTING);
                Actor bolt = boltclass.createActor(actor.getIx(), actor.getIy());
                bolt.vx = -500;
                int dy = p.targetY - bolt.getIy();
                bolt.vy = dy * 1.25f;
                bolt.a = (float) (Math.PI + MathUtil.atan2(bolt.vy, bolt.vx));
                scene.map.physics_layer.addActor(bolt);
            }
            break;
            case BOSS_ATTACK_METHOD_BOLT_8: {
                Log.d("Basket", "Boss 8 bolting");
                Main.soundmanager.playSound(R.raw.bolt, 0.3f);
                Main.soundmanager.playSound(R.raw.bolt, 0.3f);
                actor.changeLogicState(BOSS_STATE_CASTING);
                // i*60-90 gives -90, -30, 30, 90. Fast bolts at vx -800 get vy -180, -60, 60, 180,
                // and slow bolts at vx -600 get vy -67.5, -22.5, 22.5, 67.5, eight in all.
                for (int i = 0; i < 4; i++) {
                    Actor bolt = boltclass.createActor(actor.getIx(), actor.getIy());
                    bolt.vx = -800;
                    bolt.vy = (i * 60-90) * 2f;
                    bolt.a = (float) (Math.PI + MathUtil.atan2(bolt.vy, bolt.vx));
                    scene.map.physics_layer.addActor(bolt);
                    bolt = boltclass.createActor(actor.getIx(), actor.getIy());
                    bolt.vx = -600;
                    bolt.vy = (i * 60-90) * 0.75f;
                    bolt.a = (float) (Math.PI + MathUtil.atan2(bolt.vy, bolt.vx));
                    scene.map.physics_layer.addActor(bolt);
                }
            }
            break;
            case BOSS_ATTACK_METHOD_BACK:
                Log.d("Basket", "Boss backing");
                startBack(actor);
                break;
            default:
                break;
        }
    }

    /**
     * If the boss is already at x 199 or more it snaps to 200 and advances at once; this is how
     * the row-ending BACK step leads into the wrap.
     */
    private void startBack(Actor actor) {
        actor.changeAction(R.id.staying);
        if (actor.getIx() >= 199) {
            actor.setX(200, 0);
            actor.vx = 0;
            actor.vy = 0;
            nextSubState(actor, (BossParam) actor.params);
        } else {
            actor.vx = 200;
            int dy = actor.getIy();
            // vy makes y reach 0 when x reaches 200. From x -200, y 100: vy = 100*200/(-400) =
            // -50, and 400 units at 200 take 2 s, by which time y has fallen by 100.
            actor.vy = dy * actor.vx / (actor.getIx() - 200);
            actor.changeLogicState(BOSS_STATE_BACK);
        }
    }

    /**
     * Vertical speed is zeroed once it points away from targetY; at exactly dy 0 signum is 0 and
     * the speed is kept one more update.
     */
    private void updateDiving(Actor actor, BossParam p) {
        int dy = p.targetY - actor.getIy();
        if (actor.vy*Math.signum(dy)<0) {
            actor.vy = 0;
        }
        // The dive ends once x is -220 or less; the boss snaps to -200 and the next step starts.
        if (actor.getIx() <= -200 - 20) {
            actor.setX(-200, 0);
            actor.vx = 0;
            actor.vy = 0;
            nextSubState(actor, p);
        }
    }


	private void startEnter(Actor actor) {
        Log.d("Basket", "Boss entering.");
        actor.changeLogicState(BOSS_STATE_ENTER);
		// ENTER moves left at 200 until updateActor sees x under 200.
		actor.vx = -200;
	}

	@Override
	public void onActorCollision(Actor actor, Actor other, int dir ) {
		if(other.id==R.id.player) {
			PlayerClass pc = (PlayerClass) other.getActorClass();
            // Contact hurts the player only during the dive itself; in any other state the boss
            // takes the hit.
            if(actor.getLogicState() == BOSS_STATE_DIVING) {
                Log.d("Basket", "Boss killing player.");
                pc.hurt(other);
            } else {
                Log.d("Basket", "Boss hurted");
                // dir^2 flips bit 1 of the direction; for example, 2 becomes 0 and 1 becomes 3.
                pc.onKillEnemy(other, actor, dir^2);
                onHurt(actor, dir);
            }
            actor.physics_params |= Actor.PHYSICS_PARAMS_IGNORE_BLOCKED_WITH_ACTORS;
		}
	}

    /**
     * dir -1 comes from the script running out of passes and gets no knockback.
     */
    private void onHurt(Actor actor, int dir) {
        BossParam p = ((BossParam)actor.params);
        // Shifts in a 1 for every hit: 0, 1, 3, 7.
        scene.starFlag = (scene.starFlag<<1) | 1;
        // A health of 1 or less, possible through parameter index 1, makes this hit fatal.
        if (--p.health > 0) {
            p.subhealth = 3;
            actor.changeAction(R.id.hurted);
            actor.changeLogicState(BossClass.BOSS_STATE_HURTED);
            if (dir>=0) {
                actor.vx = 400;
                actor.vy = dir == 2 ? -200 : 200;
            }
            // Later hits pick later rows. For boss_level 2 with three rows, health 2 selects row 1
            // and health 1 selects row 2. For boss_level 0, max keeps the row at 0.
            p.atk_state = Math.max(0, bossAI[p.boss_level].length - p.health);
            // -1 makes the next advance land on step 0.
            p.atk_substate = -1;
        } else {
            actor.changeAction(R.id.hurted);
            actor.changeLogicState(BossClass.BOSS_STATE_DEAD);
            actor.vx = -100f;
            actor.vy = 150;
            scene.winned = true;
            // The scene is flagged as won and slowed to a fifth of its speed while the dying boss
            // drifts away.
            scene.timeFactor = 0.2f;
            Main.soundmanager.playSound(R.raw.bossdeath);
        }
    }

    @Override
	public Object createParams(int[] actorbuffer, int offset) {
		return new BossParam();
	}

	@Override
	public void prepareParameter(int[] actorsinfo, int offset,
			Object param, int parind, AttributeSet attr) {
		BossParam p = (BossParam) param;
		switch(parind) {
		case 0:
			// Index 0 is the script level and index 1 the health; an index given with no value
			// reads as 0.
			p.boss_level = attr.getAttributeIntValue(null, "value", 0);
			break;
		case 1:
			p.health = attr.getAttributeIntValue(null, "value", 0);
			break;
		}
	}
}
