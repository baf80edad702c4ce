/*
 * Checks how EffectFactory turns ids into effects. Display ids 1 to 6 and transition ids 1 to 15
 * each map to one class, in the order of the arrays here. Id -1 yields null, id 9999 yields one
 * shared RandomTransition, and id 0 yields a new random pick on every call. The test draws many
 * times and expects both the picked classes and the directions of transition 15 to cover every
 * value.
 */
package com.bo.fotoo.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.slideshow.shader.AlternatingShader;
import app.slideshow.shader.FitInsideShader;
import app.slideshow.shader.FitOutsideShader;
import app.slideshow.shader.PanShader;
import app.slideshow.shader.PanZoomShader;
import app.slideshow.shader.ZoomShader;
import app.transition.*;

@RunWith(RobolectricTestRunner.class)
public class EffectFactoryTest {

    private final EffectFactory factory = new EffectFactory();

    /**
     * Transition id n builds the class at index n - 1.
     */
    private static final Class<?>[] TRANSITIONS = {
            CircleOpenTransition.class, CrossfadeTransition.class, GrayscaleFadeTransition.class,
            PerspectiveSwapTransition.class, SlitFlipTransition.class, FadeThroughBlackTransition.class,
            FlashTransition.class, RgbSplitDisplaceTransition.class, RadialSweepTransition.class,
            BlindsTransition.class, WipeTransition.class, DissolveTransition.class,
            ShatterTransition.class, PixelateTransition.class, DirectionalTransition.class,
    };

    @Test
    public void idsBuildTheEffectsTheirNamesSay() {
        Class<?>[] display = {PanShader.class, FitOutsideShader.class, PanZoomShader.class,
                ZoomShader.class, AlternatingShader.class, FitInsideShader.class};
        for (int id = 1; id <= 6; id++) {
            assertEquals(display[id - 1], factory.createDisplayEffect(id).getClass());
        }
        for (int id = 1; id <= 15; id++) {
            assertEquals(TRANSITIONS[id - 1], factory.createTransitionEffect(id).getClass());
        }
    }

    @Test
    public void randomRules() {
        assertNull(factory.createTransitionEffect(-1));
        // 9999: one shared shader that changes its look per image
        TransitionShader perImage = factory.createTransitionEffect(9999);
        assertTrue(perImage instanceof RandomTransition);
        assertSame(perImage, factory.createTransitionEffect(9999));
        // 0: a new pick among the fifteen each time; directions are picked too
        Set<Class<?>> picked = new HashSet<>();
        Set<Integer> directions = new HashSet<>();
        // If picks were uniform over 15 classes, 600 draws would miss one with a chance of about
        // 15 × (14/15)^600, below 1e-17.
        for (int i = 0; i < 600; i++) {
            picked.add(factory.createTransitionEffect(0).getClass());
            // Id 15 builds a DirectionalTransition each time; its private direction field is read
            // by reflection and must take each of 0, 1 and 2.
            directions.add(ReflectionHelpers.getField(factory.createTransitionEffect(15), "direction"));
        }
        assertEquals(Set.of(TRANSITIONS), picked);
        assertEquals(Set.of(0, 1, 2), directions);
    }
}
