/*
 * Runs real battles of nat.Pra against sample robots in a headless engine whose home comes from
 * the robocode.home system property. A listener records every turn, and the tests then check Pra's
 * results, its printed output, and how many enemy bullets hit it. One engine serves all tests; it
 * is opened before them and closed after.
 */
package nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

/** Battles of nat.Pra in the real Robocode engine, headless, in the home that the build lays out. */
public class PraBattleTest {
    /**
     * Created once in startEngine and shared by both tests.
     */
    static RobocodeEngine engine;

    /** What one battle showed: Pra's results, what it printed, and the enemy's shots and hits on Pra. */
    static class Battle extends BattleAdaptor {
        BattleResults pra;
        final StringBuilder output = new StringBuilder();
        /**
         * Bullet keys are round × 10000 + bullet id, e.g. round 2, bullet 7 gives 20007, so ids
         * reused across rounds stay apart, and the sets absorb the same bullet seen on many turns.
         */
        final Set<Integer> enemyShots = new HashSet<Integer>();
        final Set<Integer> hitsOnPra = new HashSet<Integer>();

        @Override
        public void onTurnEnded(TurnEndedEvent e) {
            ITurnSnapshot turn = e.getTurnSnapshot();
            // Robot 0 is taken to be Pra and owner index 1 the enemy; the first test checks that
            // result 0 belongs to nat.Pra*.
            output.append(turn.getRobots()[0].getOutputStreamSnapshot());
            for (IBulletSnapshot b : turn.getBullets()) {
                int id = turn.getRound() * 10000 + b.getBulletId();
                if (b.getOwnerIndex() == 1) {
                    enemyShots.add(id);
                    // A shot counts as a hit once any turn shows it in HIT_VICTIM; with two robots
                    // and the enemy as owner, the victim can only be Pra.
                    if (b.getState() == BulletState.HIT_VICTIM) {
                        hitsOnPra.add(id);
                    }
                }
            }
        }

        @Override
        public void onBattleCompleted(BattleCompletedEvent e) {
            // Indexed results follow robot order, so entry 0 is Pra's.
            pra = e.getIndexedResults()[0];
        }
    }

    @BeforeClass
    public static void startEngine() {
        RobocodeEngine.setLogMessagesEnabled(false);
        engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
    }

    @AfterClass
    public static void closeEngine() {
        engine.close();
    }

    static Battle fight(String enemy, int rounds) {
        Battle battle = new Battle();
        // The listener is attached only for this battle and removed afterwards, so each Battle
        // sees just its own turns; passing true makes runBattle wait until the battle ends.
        engine.addBattleListener(battle);
        engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
                engine.getLocalRepository("nat.Pra*," + enemy)), true);
        engine.removeBattleListener(battle);
        return battle;
    }

    @Test
    public void startsAimsAndHitsAMovingRobot() {
        Battle battle = fight("sample.Walls", 3);
        assertEquals("nat.Pra*", battle.pra.getTeamLeaderName());
        assertTrue(battle.pra.getBulletDamage() > 0);
        // The output doubles as the failure message, so a failure shows everything Pra printed.
        assertFalse(battle.output.toString(), battle.output.toString().contains("Exception"));
    }

    @Test
    public void matchesHitsToWavesAndSurfsThem() {
        Battle battle = fight("sample.TrackFire", 20);
        int hits = battle.hitsOnPra.size();
        // A split limit of -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, even one at the very end.
        int errors = battle.output.toString().split("ERROR: Bullet hit on non-existant wave!", -1).length - 1;
        assertTrue("hits " + hits, hits > 0);
        // At most one logged error for every two hits.
        assertTrue("errors " + errors + " beside hits " + hits, errors * 2 <= hits);
        // Standing still or orbiting, about half of TrackFire's shots hit; surfing dodges most.
        assertTrue(hits + " hits of " + battle.enemyShots.size(), hits * 4 < battle.enemyShots.size());
        // getFirsts counts rounds Pra finished first; more than 10 of 20 is a majority.
        assertTrue("rounds won " + battle.pra.getFirsts(), battle.pra.getFirsts() > 10);
    }
}
