/*
 * Turns integer effect codes into new shader objects for a slideshow, one set for showing an image
 * and one for changing between images. Code 0 picks a random id from a fixed transition table, and
 * 9999 returns a single RandomTransition that is kept for the life of the factory. Every shader
 * returned by the two package-level methods passes through randomizeDirection. That step gives a
 * DirectionalTransition one of three direction values drawn from the factory's own Random. Unknown
 * codes throw UnsupportedOperationException, except transition code -1, which yields null to mean
 * no transition.
 */
package com.bo.fotoo.ui.slideshow;

import app.slideshow.shader.AlternatingShader;
import app.slideshow.shader.FitInsideShader;
import app.slideshow.shader.FitOutsideShader;
import app.slideshow.shader.PanShader;
import app.slideshow.shader.PanZoomShader;
import app.slideshow.shader.ZoomShader;
import app.slideshow.transform.TransformFilter;
import app.transition.BlindsTransition;
import app.transition.CircleOpenTransition;
import app.transition.CrossfadeTransition;
import app.transition.DirectionalTransition;
import app.transition.DissolveTransition;
import app.transition.FadeThroughBlackTransition;
import app.transition.FlashTransition;
import app.transition.GrayscaleFadeTransition;
import app.transition.PerspectiveSwapTransition;
import app.transition.PixelateTransition;
import app.transition.RadialSweepTransition;
import app.transition.RandomTransition;
import app.transition.RgbSplitDisplaceTransition;
import app.transition.ShatterTransition;
import app.transition.SlitFlipTransition;
import app.transition.WipeTransition;

import java.util.Random;

public class EffectFactory {
    /**
     * Pool used by the random pick in createTransitionEffect; each entry needs a matching case in
     * createTransitionShader, or a random pick would throw.
     */
    private static final int[] transitionIds = new int[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
    };

    /**
     * Created on the first 9999 request and then returned for every later one, so all callers with
     * that code share one object and its state.
     */
    private RandomTransition randomTransition;
    private final Random random;

    EffectFactory() {
        random = new Random();
    }

    /**
     * Codes 1 to 15 map to one transition each; -1 returns null, meaning no transition; any other
     * value throws.
     */
    private TransitionShader createTransitionShader(int effect) {
        switch (effect) {
            case 1:
                return new CircleOpenTransition();
            case 2:
                return new CrossfadeTransition();
            case 3:
                return new GrayscaleFadeTransition();
            case 4:
                return new PerspectiveSwapTransition();
            case 5:
                return new SlitFlipTransition();
            case 6:
                return new FadeThroughBlackTransition();
            case 7:
                return new FlashTransition();
            case 8:
                return new RgbSplitDisplaceTransition();
            case 9:
                return new RadialSweepTransition();
            case 10:
                return new BlindsTransition();
            case 11:
                return new WipeTransition();
            case 12:
                return new DissolveTransition();
            case 13:
                return new ShatterTransition();
            case 14:
                return new PixelateTransition();
            case 15:
                return new DirectionalTransition();
            case -1:
                return null;
            default:
                throw new UnsupportedOperationException("unsupported transition effect: " + effect);
        }
    }

    private static final int[] directions = new int[]{0, 1, 2};

    /**
     * Only DirectionalTransition instances are changed; other shaders, and null from code -1, fail
     * the instanceof test and pass through untouched.
     */
    private void randomizeDirection(ShaderFilter shader) {
        if (shader instanceof DirectionalTransition) {
            DirectionalTransition effect = (DirectionalTransition) shader;
            // nextInt(3) yields 0, 1 or 2, one index for each of the three entries in directions.
            effect.setDirection(directions[random.nextInt(3)]);
        }
    }

    public TransformFilter createDisplayShader(int effect) {
        switch (effect) {
            case 1:
                return new PanShader();
            case 2:
                return new FitOutsideShader();
            case 3:
                return new PanZoomShader();
            case 4:
                return new ZoomShader();
            case 5:
                return new AlternatingShader();
            case 6:
                return new FitInsideShader();
            default:
                throw new UnsupportedOperationException("unsupported display effect: " + effect);
        }
    }

    /**
     * Same result as createDisplayShader, plus the direction step applied to the new shader.
     */
    TransformFilter createDisplayEffect(int effect) {
        TransformFilter shader = createDisplayShader(effect);
        randomizeDirection(shader);
        return shader;
    }

    TransitionShader createTransitionEffect(int effect) {
        TransitionShader shader;
        // Example: with 15 ids, nextInt(15) gives 0..14, so a result of 14 selects code 15, a
        // DirectionalTransition, which then gets a random direction below.
        if (effect == 0) {
            // pick a random transition
            int e = transitionIds[random.nextInt(transitionIds.length)];
            shader = createTransitionShader(e);
        } else if (effect == 9999) {
            // shared random-per-image transition
            if (randomTransition == null) {
                randomTransition = new RandomTransition();
            }
            shader = randomTransition;
        } else {
            shader = createTransitionShader(effect);
        }
        // Runs for all three branches, so the shared 9999 object also goes through this check each
        // time it is handed out.
        randomizeDirection(shader);
        return shader;
    }

}
