/*
 * Exercises BeanMapper and both ReflectionUtils classes through JUnit tests over small Lombok
 * beans declared as nested types. Each source and target pair shares property names but differs in
 * property types, so the assertions check that values are converted by name and not copied as they
 * are. Results of map come back as an Optional, and one test expects an empty Optional where a
 * target cannot be built. The converter test registers a converter through a static BeanMapper
 * call.
 */
package io.github.melrolor.bean.mapper;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BeanMapperTest {

    /**
     * Color and Shade share only the constant name RED, which the nested-bean test relies on when
     * it expects Color.RED to become Shade.RED.
     */
    public enum Color { RED }

    public enum Shade { RED }

    @Data
    public static class Address {
        private String city;
    }

    @Data
    public static class AddressView {
        private String city;
    }

    @Data
    public static class Person {
        private Long id;
        private Timestamp created;
        private String name;
        private Address address;
        private Color color;
        private BigInteger big;
        private int age;
    }

    /**
     * Matches Person's property names with other types: created and big become Long, while address
     * and color become view types.
     */
    @Data
    public static class PersonView {
        private Long created;
        private String name;
        private AddressView address;
        private Shade color;
        private Long big;
    }

    /**
     * A String created field lets a test send a Timestamp out to text and back again.
     */
    @Data
    public static class Stamp {
        private String created;
    }

    /**
     * Fixes Integer as the generic superclass argument, so getGenericArguments has a concrete type
     * to read.
     */
    public static class IntegerList extends ArrayList<Integer> {
    }

    /**
     * Element and value types are Long here but String in HolderView, which the TypeReference test
     * needs in order to show conversion of each element.
     */
    @Data
    public static class Holder {
        private List<Long> ids;
        private Map<String, Long> scores;
        private String code;
    }

    @Data
    public static class HolderView {
        private List<String> ids;
        private Map<String, String> scores;
    }

    /**
     * Has a setter but no getter, and beanToMap is expected to list secret with a null value.
     */
    public static class WriteOnly {
        public void setSecret(String secret) {
        }
    }

    /**
     * Without a no-argument constructor, map is expected to return an empty Optional rather than
     * throw.
     */
    public static class NoDefaultConstructor {
        public NoDefaultConstructor(String any) {
        }
    }

    private static Person person(String name, String city) {
        Person person = new Person();
        person.setName(name);
        person.setAddress(new Address());
        person.getAddress().setCity(city);
        return person;
    }

    @Test
    void mapFromMapConvertsValuesToPropertyTypes() {
        Map<String, Object> source = new HashMap<>();
        // Values arrive as String and Integer and must become Long, Timestamp and int, while the
        // unknown key matches no property and is expected to be skipped.
        source.put("id", "77");
        source.put("created", "2026-01-02 03:04:05");
        source.put("unknown", 1);
        source.put("age", 30);
        Person person = BeanMapper.map(source, Person.class).get();
        assertEquals(30, person.getAge());
        assertEquals(Long.valueOf(77), person.getId());
        assertEquals(Timestamp.valueOf("2026-01-02 03:04:05"), person.getCreated());

        // An Integer cannot become an Address, so this failure is expected to surface as
        // BeanMapperException.
        source.put("address", 5);
        assertThrows(BeanMapperException.class, () -> BeanMapper.map(source, Person.class));
        assertFalse(BeanMapper.map(source, NoDefaultConstructor.class).isPresent());
    }

    @Test
    void mapObjectConvertsNestedBeansEnumsAndNumbers() {
        Person person = person("Ann", "Paris");
        person.setColor(Color.RED);
        // The 1234 milliseconds since the epoch are expected to reach the Long view field as 1234.
        person.setCreated(new Timestamp(1234L));
        person.setBig(BigInteger.valueOf(42));
        PersonView view = BeanMapper.map(person, PersonView.class).get();
        assertEquals("Ann", view.getName());
        assertEquals("Paris", view.getAddress().getCity());
        assertEquals(Shade.RED, view.getColor());
        assertEquals(Long.valueOf(1234), view.getCreated());
        assertEquals(Long.valueOf(42), view.getBig());

        // The .5 fraction checks that sub-second precision survives both conversions of the round
        // trip.
        person.setCreated(Timestamp.valueOf("2026-01-02 03:04:05.5"));
        Stamp stamp = BeanMapper.map(person, Stamp.class).get();
        assertEquals(person.getCreated(), BeanMapper.map(stamp, Person.class).get().getCreated());
    }

    @Test
    void populateCopiesByNameAndKeepsTargetValueForNullSource() {
        PersonView target = new PersonView();
        AddressView kept = new AddressView();
        target.setAddress(kept);
        Person source = new Person();
        source.setName("Bob");
        // The source address is null, so the target's existing AddressView must stay in place, as
        // assertSame checks.
        BeanMapper.populate(source, target);
        assertEquals("Bob", target.getName());
        assertSame(kept, target.getAddress());
    }

    @Test
    void mapListMapsEveryElementAndDropsNulls() {
        // The null element is dropped, so the second view comes from the third input.
        List<PersonView> views = BeanMapper.mapList(Arrays.asList(person("A", "X"), null, person("B", "Y")), PersonView.class);
        assertEquals(2, views.size());
        assertEquals("B", views.get(1).getName());
        assertEquals("Y", views.get(1).getAddress().getCity());
    }

    @Test
    void typeReferencesConvertCollectionElementsAndMapEntries() throws Exception {
        Holder holder = new Holder();
        holder.setIds(new ArrayList<>(Arrays.asList(1L, 2L)));
        holder.setScores(new HashMap<>());
        holder.getScores().put("a", 5L);
        // ids gets String.class as its element class, while scores gets the parameterized
        // Map<String, String> type read from HolderView's field.
        HolderView view = BeanMapper.map(holder, HolderView.class,
                new TypeReference("ids", String.class),
                new TypeReference("scores", HolderView.class.getDeclaredField("scores").getGenericType())).get();
        assertEquals(Arrays.asList("1", "2"), view.getIds());
        // Casting to List<?> and Map<?, ?> avoids an implicit cast to String, so a Long left
        // unconverted shows up as a failed assertion rather than a ClassCastException.
        assertEquals(String.class, ((List<?>) view.getIds()).get(0).getClass());
        assertEquals(String.class, ((Map<?, ?>) view.getScores()).get("a").getClass());
        assertEquals("5", view.getScores().get("a"));

        // With no type references, collections of the same type are expected to come through
        // equal.
        Holder copy = BeanMapper.map(holder, Holder.class).get();
        assertEquals(holder.getIds(), copy.getIds());
        assertEquals(holder.getScores(), copy.getScores());
    }

    @Test
    void converterRegisteredFirstIsUsedBeforeBuiltIns() {
        // Short to String only matches in the assignable stage, where the built-in catch-all
        // would otherwise come first.
        BeanMapper.registerConverterFirst(Converter.of(Short.class, CharSequence.class,
                (s, c) -> "#" + s, (c, s) -> Short.valueOf(c.toString().substring(1))));
        // The short 5 is expected to become "#5" through the registered forward function.
        Map<String, Object> source = new HashMap<>();
        source.put("code", (short) 5);
        assertEquals("#5", BeanMapper.map(source, Holder.class).get().getCode());
    }

    @Test
    void beanToMapGivesPropertyValues() {
        // beanToMap includes the getClass property, so class maps to Address.class alongside city.
        Map<String, Object> map = BeanMapper.beanToMap(person("Ann", "Paris").getAddress());
        assertEquals("Paris", map.get("city"));
        assertEquals(Address.class, map.get("class"));
        Map<String, Object> writeOnly = BeanMapper.beanToMap(new WriteOnly());
        assertTrue(writeOnly.containsKey("secret"));
        assertNull(writeOnly.get("secret"));
        // A null bean gives an empty map.
        assertTrue(BeanMapper.beanToMap(null).isEmpty());
    }

    @Test
    void loadClassOfUnknownNameThrowsBeanMapperException() {
        // Both ReflectionUtils classes are expected to wrap a failed class lookup in
        // BeanMapperException.
        assertThrows(BeanMapperException.class, () -> ReflectionUtils.loadClass("no.such.Type"));
        assertThrows(BeanMapperException.class, () -> io.github.melrolor.bean.mapping.ReflectionUtils.loadClass("no.such.Type"));
    }

    @Test
    void genericArgumentsComeFromTheGenericSuperclass() {
        assertEquals(Integer.class, ReflectionUtils.getGenericArguments(IntegerList.class).get());
        // Runnable is an interface with no generic superclass, so the result is empty.
        assertFalse(ReflectionUtils.getGenericArguments(Runnable.class).isPresent());
    }
}
